package com.quarenex.control;

import static com.quarenex.control.Looping.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** README's start command: launches MainActivity and tells what it shows once the update check has answered. */
	@Test
	public void launches() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String days = ((TextView) main.findViewById(R.id.tv_time)).getText().toString();
		assertEquals("掌控已陪伴您0天", days);
		Cursor c = MainActivity.dbHelper.getReadableDatabase().query("app_click", null, "name = ?", new String[] { "unlock" }, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getTextOfLatestToast() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("MainActivity shows: " + days + " | "
				+ (update != null ? shadowOf(update).getTitle() + ": " + shadowOf(update).getMessage() : ShadowToast.getTextOfLatestToast()));
	}
}
