/*
 * Stand-in for ShareSDK, a sharing service that no registry serves. Its sharing goes through
 * Android's own share chooser (see OnekeyShare), which needs no set-up, so initSDK has nothing to do.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
