package com.quarenex.control;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** What the device does around the app in the tests: its clock, installed apps, top task and services. */
final class Host {
	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("still waiting after ten seconds");
	}

	/** Starts MainActivity offline, so that no update check runs beside the test, as in a fresh process. */
	static MainActivity startMain() {
		MainActivity.is_limit = false;
		MainActivity.isDisplay = false;
		DialogActivity.flag_dialog = false;
		ControlService.packName = null;
		LimitActivity.flag_limit = false;
		ChoiceActivity.flag_check = false;
		ChoiceActivity2.isChoice2 = false;
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Sets the device clock forward to the given local time (month 1 to 12). */
	static void clock(int year, int month, int day, int hour, int minute) {
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis());
	}

	static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Puts the given package's activity in front. */
	static void top(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf(activityManager()).setTasks(Collections.singletonList(task));
	}

	/** What the device's running-service list says of ControlService. */
	static void serviceRunning(boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app(), ControlService.class);
		shadowOf(activityManager()).setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	private static ActivityManager activityManager() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Starts the real ControlService, as the device does after startService. */
	static ServiceController<ControlService> runService() {
		serviceRunning(true);
		return Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
	}

	/** Stops the service and lets its polling thread end. */
	static void stop(ServiceController<ControlService> service) throws InterruptedException {
		service.destroy();
		serviceRunning(false);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds apps to monitoring through ChoiceActivity2: checks their rows and confirms. */
	static void choose(String... labels) {
		ChoiceActivity2 add = Robolectric.setupActivity(ChoiceActivity2.class);
		check(add.findViewById(R.id.listView), labels);
		add.findViewById(R.id.bt_remove).performClick();
	}

	/** Checks the rows of the list whose titles are given. */
	static void check(ListView list, String... labels) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (Arrays.asList(labels).contains(((Map<?, ?>) adapter.getItem(i)).get("title"))) {
				adapter.getView(i, null, list).findViewById(R.id.cb_choice).performClick();
			}
		}
	}

	/** Takes the started activities in order up to the first that matches, or null when none does. */
	static Intent started(Predicate<Intent> wanted) {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null && !wanted.test(i)) {
		}
		return i;
	}

	static Intent started(Class<?> activity) {
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
	}

	/** Sends message 1 as ControlService does when the given app comes to the front. */
	static void open(String packageName) {
		ControlService.packName = packageName;
		MainActivity.handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first row of the table with that name. */
	static ContentValues row(String table, String name) {
		Cursor c = MainActivity.dbHelper.getReadableDatabase().query(table, null, "name = ?", new String[] { name }, null, null, null);
		ContentValues values = new ContentValues();
		if (c.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(c, values);
		}
		c.close();
		return values;
	}

	/** Column and value pairs, as the app stores them: as text. */
	static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], pairs[i + 1].toString());
		}
		return v;
	}

	static void update(String table, String name, ContentValues values) {
		MainActivity.dbHelper.getWritableDatabase().update(table, values, "name = ?", new String[] { name });
	}
}
