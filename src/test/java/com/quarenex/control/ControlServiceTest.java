/*
 * Runs the real ControlService and MainActivity's message handler under Robolectric, with Host
 * faking the clock, installed packages and top task. The tests check the counters in the
 * app_choice and app_click tables, the ongoing notification and the limit dialog. Each test first
 * sets a fixed local time and chooses the chat app. It then either starts the service and uses
 * idleUntil to wait for a visible effect, or sends message 1 directly through Host.open. A service
 * that was started is stopped in a finally block, so its polling thread ends even when an
 * assertion fails.
 */
package com.quarenex.control;

import static com.quarenex.control.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** ControlService's polling and MainActivity's handler: counting, rollover and limits. */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {
	/**
	 * Package of the app installed with label 聊天; the label, not the package, keys its rows in
	 * both tables.
	 */
	private static final String CHAT = "com.example.chat";

	/**
	 * The app is installed before ChoiceActivity2 is built, so it appears in the list to be
	 * checked; the returned activity lets tests read its views.
	 */
	private static MainActivity chosenChat() {
		Host.install(CHAT, "聊天");
		MainActivity main = Host.startMain();
		Host.choose("聊天");
		return main;
	}

	/**
	 * Host.row gives an empty result when no row matches, and getAsInteger then gives null, so a
	 * counter that was never written reads as 0.
	 */
	private static int count(String table, String column) {
		Integer n = Host.row(table, "聊天").getAsInteger(column);
		return n == null ? 0 : n;
	}

	/**
	 * Null when nothing was posted with id 1, which lets tests prove that no notification was
	 * shown.
	 */
	private static Notification ongoing() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	/** J3: a chosen app coming to the front is counted for today, the month, the hour and the weekday. */
	@Test
	public void countsOpens() throws Exception {
		// A Thursday at 14:05, so the expected hour is 14 and the weekday column is w4, with
		// Monday as w1.
		Host.clock(2026, 12, 17, 14, 5);
		chosenChat();
		// The chat app is in front before the service starts, so the first poll counts an open and
		// the toast reports the first open today.
		Host.top(CHAT);
		ServiceController<ControlService> service = Host.runService();
		try {
			idleUntil(() -> ShadowToast.showedToast("聊天：今日第1次打开"));
		} finally {
			Host.stop(service);
		}
		assertEquals(1, count("app_choice", "todayClick"));
		assertEquals(1, count("app_choice", "monthClick"));
		assertEquals(14, count("app_choice", "hour"));
		assertEquals(1, count("app_choice", "hourClick"));
		assertEquals(1, count("app_click", "t14"));
		assertEquals(1, count("app_click", "w4"));
	}

	/** J4: a new day and a new month: days counted, notification, daily and monthly counts zeroed, Monday clears the week. */
	@Test
	public void rollsOverDayAndMonth() throws Exception {
		Host.clock(2026, 12, 14, 9, 0);
		MainActivity main = chosenChat();
		// The stored date lies in the previous month and the day count is 3, so the first poll
		// must see a new day and a new month and raise the count to 4.
		Host.app().getSharedPreferences("app_time", Context.MODE_PRIVATE).edit()
				.putInt("year", 2026).putInt("month", 11).putInt("day", 30).putInt("time", 3).commit();
		Host.update("app_choice", "聊天", Host.values("todayClick", 5, "hourClick", 2, "monthClick", 9));
		Host.update("app_click", "聊天", Host.values("t3", 4, "w1", 6));
		// With the app's own package in front no open is counted, so any counter that changes was
		// changed by the rollover alone.
		Host.top(Host.app().getPackageName());
		ServiceController<ControlService> service = Host.runService();
		TextView days = main.findViewById(R.id.tv_time);
		try {
			// Waits for both the label and the zeroed monthly count, so the assertions below don't
			// run ahead of the service's thread.
			idleUntil(() -> "掌控已陪伴您4天".equals(days.getText().toString()) && count("app_choice", "monthClick") == 0);
		} finally {
			Host.stop(service);
		}
		assertEquals(0, count("app_choice", "todayClick"));
		assertEquals(0, count("app_choice", "hourClick"));
		assertEquals(0, count("app_click", "t3"));
		// w1 is cleared because the clock reads a Monday; newDayKeepsWhatItShould keeps its
		// weekday count on a Thursday.
		assertEquals(0, count("app_click", "w1"));
		assertTrue((ongoing().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("掌控已陪伴您4天", ongoing().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** J4's other branches: same month keeps monthClick, tz "true" posts nothing, only a Monday clears the week. */
	@Test
	public void newDayKeepsWhatItShould() throws Exception {
		Host.clock(2026, 12, 17, 9, 0);
		MainActivity main = chosenChat();
		Host.app().getSharedPreferences("app_time", Context.MODE_PRIVATE).edit()
				.putInt("year", 2026).putInt("month", 12).putInt("day", 16).putInt("time", 3).commit();
		// A tz value of "true" means no notification, as the settings screen's off image shows in
		// ScreensTest.
		Host.app().getSharedPreferences("set", Context.MODE_PRIVATE).edit().putString("tz", "true").commit();
		Host.update("app_choice", "聊天", Host.values("todayClick", 5, "monthClick", 9));
		Host.update("app_click", "聊天", Host.values("t3", 4, "w3", 6));
		Host.top(Host.app().getPackageName());
		ServiceController<ControlService> service = Host.runService();
		TextView days = main.findViewById(R.id.tv_time);
		try {
			idleUntil(() -> "掌控已陪伴您4天".equals(days.getText().toString()));
			// The label alone doesn't show that the remaining writes are done, so a short pause
			// lets the polling thread finish them.
			Thread.sleep(300);
		} finally {
			Host.stop(service);
		}
		assertEquals(0, count("app_choice", "todayClick"));
		assertEquals(9, count("app_choice", "monthClick"));
		assertEquals(0, count("app_click", "t3"));
		// w3 survives because the new day is a Thursday; the weekly counts are cleared only on a
		// Monday.
		assertEquals(6, count("app_click", "w3"));
		assertNull(ongoing());
	}

	/** J5: inside a limit window the service shows DialogActivity; its confirm sends the user home. */
	@Test
	public void enforcesLimits() throws Exception {
		Host.clock(2026, 12, 17, 10, 30);
		chosenChat();
		// Window 1 spans 10:00 to 11:00 and the clock reads 10:30; both isLimit and is1 are set,
		// since limitWindows shows that either one being off lifts the limit.
		Host.update("app_choice", "聊天", Host.values("isLimit", true, "hint", "该休息了", "is1", true, "s1", "10:00", "e1", "11:00"));
		Host.top(CHAT);
		ServiceController<ControlService> service = Host.runService();
		try {
			// A one-element array lets the lambda keep the matched intent, because a lambda can
			// capture only effectively final locals.
			Intent[] shown = new Intent[1];
			idleUntil(() -> (shown[0] = Host.started(DialogActivity.class)) != null);
			// The intent the service started is replayed into a real DialogActivity, so its texts
			// and its button can be checked.
			DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shown[0]).setup().get();
			assertTrue(((TextView) dialog.findViewById(R.id.tv_choice)).getText().toString().contains("聊天"));
			assertEquals("该休息了", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
			dialog.findViewById(R.id.bt_remove).performClick();
			assertTrue(dialog.isFinishing());
			// After the confirm, the test waits for flag_dialog to be false again and for an
			// intent with the home category to have been started.
			idleUntil(() -> !DialogActivity.flag_dialog && Host.started(i -> i.hasCategory(Intent.CATEGORY_HOME)) != null);
		} finally {
			Host.stop(service);
		}
		// An open blocked by a limit is not counted.
		assertEquals(0, count("app_choice", "todayClick"));
	}

	/** The windows: both ends count, any enabled window matches, a window that is off or a switch that is off limits nothing. */
	@Test
	public void limitWindows() throws Exception {
		Host.clock(2026, 12, 17, 10, 30);
		chosenChat();
		// At 10:30, window 1 has already ended and window 2 contains the time but has no is2 set,
		// so only window 3 matches. Its start and end are both 10:30, which shows that both ends
		// are included.
		Host.update("app_choice", "聊天", Host.values("isLimit", true, "is1", true, "s1", "08:00", "e1", "09:00",
				"s2", "10:00", "e2", "11:00", "is3", true, "s3", "10:30", "e3", "10:30"));
		// Host.open sends message 1 without the service; is_limit and appName_dialog are the
		// statics that the handler leaves for the dialog.
		Host.open(CHAT);
		assertTrue(MainActivity.is_limit);
		assertEquals("聊天", MainActivity.appName_dialog);
		assertEquals(0, count("app_choice", "todayClick"));

		// With window 3 off, only the disabled window 2 contains the time, so the open is counted.
		Host.update("app_choice", "聊天", Host.values("is3", false));
		Host.open(CHAT);
		assertFalse(MainActivity.is_limit);
		assertEquals(1, count("app_choice", "todayClick"));

		// Window 2 is now enabled and contains the time, but isLimit false switches off every
		// window.
		Host.update("app_choice", "聊天", Host.values("isLimit", false, "is2", true));
		Host.open(CHAT);
		assertFalse(MainActivity.is_limit);
		assertEquals(2, count("app_choice", "todayClick"));
	}

	/** A new hour restarts the hourly count; an app taken off the list (isChoice "false") or gone from the device is not counted. */
	@Test
	public void countingRules() throws Exception {
		Host.clock(2026, 12, 17, 10, 0);
		chosenChat();
		// The stored hour 9 differs from the clock's 10, so the open restarts hourClick at 1
		// instead of adding to 5, while todayClick goes from 7 to 8.
		Host.update("app_choice", "聊天", Host.values("hour", 9, "hourClick", 5, "todayClick", 7));
		Host.open(CHAT);
		assertEquals(10, count("app_choice", "hour"));
		assertEquals(1, count("app_choice", "hourClick"));
		assertEquals(8, count("app_click", "w4"));

		// Values are stored as text, so isChoice becomes "false"; the app is then off the list and
		// the count stays at 8.
		Host.update("app_choice", "聊天", Host.values("isChoice", false));
		Host.open(CHAT);
		assertFalse(MainActivity.isDisplay);
		assertEquals(8, count("app_choice", "todayClick"));

		Host.update("app_choice", "聊天", Host.values("isChoice", true));
		// A package with no installed app behind it is neither displayed nor counted.
		Host.open("com.example.uninstalled");
		assertFalse(MainActivity.isDisplay);
		assertEquals(8, count("app_choice", "todayClick"));
	}

	/** Sunday is stored as w7, both for opens and for unlocks. */
	@Test
	public void sundayIsDaySeven() throws Exception {
		// A Sunday at 08:15, so the counters should land in w7 and t8.
		Host.clock(2026, 12, 20, 8, 15);
		chosenChat();
		Host.open(CHAT);
		assertEquals(1, count("app_click", "w7"));
		assertEquals(1, count("app_click", "t8"));
		// The unlock broadcast counts in the app_click row named unlock; its w7 is read as the
		// text "1".
		Host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idleUntil(() -> "1".equals(Host.row("app_click", "unlock").getAsString("w7")));
	}
}
