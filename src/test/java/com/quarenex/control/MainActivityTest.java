package com.quarenex.control;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launches() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("掌控已陪伴您0天", ((TextView) main.findViewById(R.id.tv_time)).getText().toString());
		Cursor c = MainActivity.dbHelper.getReadableDatabase().query("app_click", null, "name = ?", new String[] { "unlock" }, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
