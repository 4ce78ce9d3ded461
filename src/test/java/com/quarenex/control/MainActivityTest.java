/*
 * Tests MainActivity's main screen, its service switch, its start at boot and leaving the app,
 * under Robolectric, with Host faking the running-service list and the top task. Every test except
 * launches begins with Host.startMain, which switches the network off and resets the static flags.
 * launches instead lets the update check answer with a dialog or a toast. Started services and the
 * notification with id 1 are read through Robolectric's shadows, and any ControlService that a
 * test builds is stopped in a finally block.
 */
package com.quarenex.control;

import static com.quarenex.control.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** README's start command: launches MainActivity and tells what it shows once the update check has answered. */
	@Test
	public void launches() throws Exception {
		// Built without Host.startMain, so the network is not switched off and the update check
		// runs, as it does with the start command.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String days = ((TextView) main.findViewById(R.id.tv_time)).getText().toString();
		assertEquals("掌控已陪伴您0天", days);
		assertEquals(1, unlockRows());
		// The check answers with either a dialog or a toast; the test waits up to ten seconds for
		// either one and prints it rather than asserting on it.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getTextOfLatestToast() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("MainActivity shows: " + days + " | "
				+ (update != null ? shadowOf(update).getTitle() + ": " + shadowOf(update).getMessage() : ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * mainScreen expects exactly one unlock row even after MainActivity has started twice.
	 */
	private static int unlockRows() {
		Cursor c = MainActivity.dbHelper.getReadableDatabase().query("app_click", null, "name = ?", new String[] { "unlock" }, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Null when nothing was posted with id 1.
	 */
	private static Notification ongoing() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	/** J1: the days from prefs, the one unlock row however often it starts, and the service label. */
	@Test
	public void mainScreen() {
		// The time preference is shown as the number of days.
		Host.app().getSharedPreferences("app_time", Context.MODE_PRIVATE).edit().putInt("time", 5).commit();
		MainActivity main = Host.startMain();
		assertEquals("掌控已陪伴您5天", ((TextView) main.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("打开掌控服务", ((Button) main.findViewById(R.id.bt_server)).getText().toString());
		// ControlService is now in the running-service list, so the next start labels the button
		// for closing it.
		Host.serviceRunning(true);
		main = Host.startMain();
		assertEquals("关闭掌控服务", ((Button) main.findViewById(R.id.bt_server)).getText().toString());
		assertEquals(1, unlockRows());
	}

	/** J2: bt_server starts ControlService, and while it runs asks before stopping it. */
	@Test
	public void serviceSwitch() throws Exception {
		// The app's own package is in front, so the service started below finds no chosen app to
		// count.
		Host.top(Host.app().getPackageName());
		MainActivity main = Host.startMain();
		Button server = main.findViewById(R.id.bt_server);
		// Robolectric only records the start request, which is why the real service is built with
		// runService afterwards.
		server.performClick();
		assertEquals("关闭掌控服务", server.getText().toString());
		assertEquals("您已开启掌控后台服务", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ControlService.class.getName(), started.getComponent().getClassName());

		// The service now runs and is listed as running, so the next click asks before stopping
		// it.
		ServiceController<ControlService> service = Host.runService();
		try {
			server.performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否关闭掌控服务？", shadowOf(confirm).getMessage().toString());
			assertEquals("关闭掌控服务", server.getText().toString());
			// Confirming stops the service; the label changes back once the main looper has idled.
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("打开掌控服务", server.getText().toString());
			Intent stopped = shadowOf(Host.app()).getNextStoppedService();
			assertEquals(ControlService.class.getName(), stopped.getComponent().getClassName());
		} finally {
			Host.stop(service);
		}
	}

	/** J14: the boot broadcast asks MainActivity to start the service, post the notification and go home. */
	@Test
	public void startsAtBoot() throws Exception {
		Host.top(Host.app().getPackageName());
		Host.startMain();
		// The boot broadcast is expected to set kj to "true" in the set preferences and to launch
		// MainActivity; the test waits for that flag.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleUntil(() -> "true".equals(Host.app().getSharedPreferences("set", Context.MODE_PRIVATE).getString("kj", "")));
		Intent launch = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		Host.serviceRunning(true);
		// Replaying the launch intent, MainActivity is expected to reset kj to "false" and start
		// ControlService.
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertEquals("false", Host.app().getSharedPreferences("set", Context.MODE_PRIVATE).getString("kj", ""));
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ControlService.class.getName(), started.getComponent().getClassName());
		// Built from the recorded intent, so the service receives exactly what MainActivity sent;
		// the notification and the home intent are then expected.
		ServiceController<ControlService> service = Robolectric.buildService(ControlService.class, started).create().startCommand(0, 1);
		try {
			assertTrue((ongoing().flags & Notification.FLAG_ONGOING_EVENT) != 0);
			assertNotNull(Host.started(i -> i.hasCategory(Intent.CATEGORY_HOME)));
		} finally {
			Host.stop(service);
		}
	}

	/** J15: with the service running, leaving keeps the app alive behind a notification; else it finishes. */
	@Test
	public void leavingTheApp() {
		MainActivity main = Host.startMain();
		// With no service running, back finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		Host.serviceRunning(true);
		main = Host.startMain();
		// RoboMenu lets the options menu be created and selected without a real window.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("退出", menu.findItem(R.id.action_exit).getTitle().toString());
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_exit)));
		// With the service running, exit keeps the activity alive and posts the notification; no
		// time preference was set, so it shows 0 days.
		assertFalse(main.isFinishing());
		assertNotNull(ongoing());
		assertEquals("掌控已陪伴您0天", ongoing().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
