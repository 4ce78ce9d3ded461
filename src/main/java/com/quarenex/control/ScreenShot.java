/*
 * Draws the activity's whole window into an ARGB bitmap and writes it as a PNG, making the parent
 * folders first; write errors are only printed.
 */
package com.quarenex.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把当前界面截图保存为PNG文件，所在文件夹不存在时先建立。
 */
public class ScreenShot {
	public static void shoot(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		// The window must already be laid out: a width or height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
