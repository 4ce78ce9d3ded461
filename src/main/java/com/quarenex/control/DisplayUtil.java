/*
 * Converts dp and sp values to whole pixels with the screen's density factors.
 */
package com.quarenex.control;

import android.content.Context;

/**
 * dp与sp换算为像素，按屏幕的显示参数取整。
 */
public class DisplayUtil {
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
