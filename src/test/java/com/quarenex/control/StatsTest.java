/*
 * Robolectric tests for the usage ranking screen, the per-app click charts, the unlock counter and
 * the share buttons on those three screens. Each test seeds apps and count rows through Host, then
 * opens the next screen with the intent the previous one started, so the tests follow the same
 * path a user's clicks would. Charts are checked by reading the dataset and renderer kept by the
 * GraphicalView found in each chart container. The screenshot file is the only state kept between
 * tests, and it is deleted after each one.
 */
package com.quarenex.control;

import static com.quarenex.control.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ranking, the charts, the unlock count and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	/**
	 * The share buttons are expected to write their screenshot to this file. Deleting it after
	 * each test stops a file left by one test from passing another test's length check.
	 */
	private static final File SHOT = new File("/data/data/com.quarenex.control/photo/tu.png");

	@After
	public void removeScreenshot() {
		SHOT.delete();
	}

	/**
	 * This assumes the chart is child 0 of a LinearLayout. Any other layout throws a
	 * ClassCastException.
	 */
	private static GraphicalView chart(Activity a, int container) {
		return (GraphicalView) ((LinearLayout) a.findViewById(container)).getChildAt(0);
	}

	/**
	 * Each chart checked here holds one series, so index 0 is the whole chart.
	 */
	private static XYSeries series(Activity a, int container) {
		return chart(a, container).getDataset().getSeriesAt(0);
	}

	/** J9: chosen apps ranked by today's opens, with today's and the month's counts; a row opens its charts. */
	@Test
	public void ranksUsage() {
		Host.install("com.example.chat", "聊天");
		Host.install("com.example.map", "地图");
		Host.install("com.example.news", "新闻");
		MainActivity main = Host.startMain();
		Host.choose("聊天", "地图", "新闻");
		// Today's counts (12, 4, 2) rank 地图, 新闻, 聊天. Month counts (40, 50, 30) would rank 新闻
		// first. The order asserted below therefore proves the ranking uses today's opens.
		Host.update("app_choice", "聊天", Host.values("todayClick", 2, "monthClick", 30));
		Host.update("app_choice", "地图", Host.values("todayClick", 12, "monthClick", 40));
		Host.update("app_choice", "新闻", Host.values("todayClick", 4, "monthClick", 50));
		main.findViewById(R.id.bt_use).performClick();
		// Builds UseActivity from the intent the bt_use click started.
		UseActivity use = Robolectric.buildActivity(UseActivity.class, Host.started(UseActivity.class)).setup().get();
		ListView list = use.findViewById(R.id.lv_use);
		String[] order = { "地图", "新闻", "聊天" };
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
		}
		// A null convertView makes the adapter build a fresh row for position 0, the top-ranked
		// app.
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("12", ((TextView) top.findViewById(R.id.tv_today)).getText().toString());
		assertEquals("40", ((TextView) top.findViewById(R.id.tv_month)).getText().toString());
		list.performItemClick(top, 0, 0);
		assertEquals("地图", Host.started(ChartActivity.class).getStringExtra("name"));
	}

	/** J10: the app's hours t0..t23 as a line chart and weekdays w1..w7 as a bar chart. */
	@Test
	public void chartsAnApp() {
		Host.install("com.example.chat", "聊天");
		Host.startMain();
		Host.choose("聊天");
		// Only hours 9 and 23 and weekdays 2 and 7 are set. Every other point should read 0.
		Host.update("app_click", "聊天", Host.values("t9", 3, "t23", 8, "w2", 5, "w7", 6));
		Intent intent = new Intent(Host.app(), ChartActivity.class).putExtra("name", "聊天");
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		XYSeries day = series(chart, R.id.ll_day);
		assertEquals(24, day.getItemCount());
		// Hour h is plotted at x = h + 0.5, so hour 9 sits at 9.5.
		assertEquals(9.5, day.getX(9), 0);
		assertEquals(3, day.getY(9), 0);
		assertEquals(8, day.getY(23), 0);
		assertEquals(0, day.getY(10), 0);
		XYSeries week = series(chart, R.id.ll_week);
		assertEquals(7, week.getItemCount());
		// Weekday wN sits at index N-1: w2 is at 1 and w7 is at 6.
		assertEquals(5, week.getY(1), 0);
		assertEquals(6, week.getY(6), 0);
		assertEquals("聊天:日点击量", chart(chart, R.id.ll_day).getRenderer().getChartTitle());
	}

	/** J11: each unlock counts in its hour and weekday; the unlock charts title today's count. */
	@Test
	public void countsUnlocks() throws Exception {
		// The hour argument 14 is why the unlocks land in t14. The weekday this clock gives is the
		// one the w4 column checks.
		Host.clock(2026, 12, 17, 14, 5);
		MainActivity main = Host.startMain();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Waits for w4 to reach 2 before reading t14, so the hour check runs only after both
		// unlocks are stored.
		idleUntil(() -> "2".equals(Host.row("app_click", "unlock").getAsString("w4")));
		assertEquals("2", Host.row("app_click", "unlock").getAsString("t14"));
		main.findViewById(R.id.bt_monitor).performClick();
		UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, Host.started(UnlockActivity.class)).setup().get();
		assertEquals("解锁统计视图", ((TextView) unlock.findViewById(R.id.tv_choice)).getText().toString());
		assertEquals("日解锁量:2", chart(unlock, R.id.ll_day).getRenderer().getChartTitle());
		assertEquals(2, series(unlock, R.id.ll_day).getY(14), 0);
		// w4 maps to index 3, by the same N-1 rule as in chartsAnApp.
		assertEquals(2, series(unlock, R.id.ll_week).getY(3), 0);
	}

	/** J12: each share button writes the screenshot and hands text, links and image to the share chooser. */
	@Test
	public void sharesScreens() {
		Host.startMain();
		Activity[] screens = {
				Robolectric.setupActivity(UseActivity.class),
				Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("name", "聊天")).setup().get(),
				Robolectric.setupActivity(UnlockActivity.class) };
		// UnlockActivity reuses the chart_share id.
		int[] buttons = { R.id.use_share, R.id.chart_share, R.id.chart_share };
		// Only prefixes are compared. The shared text also carries the links appended after it.
		// The unlock text says 0 because this test sends no unlocks.
		String[] texts = { "这是我的掌控应用排行榜", "这是我聊天的日点击量和周点击量的统计图", "今天我的手机已经解锁0次了" };
		for (int i = 0; i < screens.length; i++) {
			// Resetting the file and toast before each click ties both checks to this screen
			// alone.
			SHOT.delete();
			ShadowToast.reset();
			screens[i].findViewById(buttons[i]).performClick();
			assertTrue(SHOT.length() > 0);
			assertEquals("已将当前屏幕截图", ShadowToast.getTextOfLatestToast());
			Intent chooser = Host.started(c -> Intent.ACTION_CHOOSER.equals(c.getAction()));
			// The chooser wraps the ACTION_SEND intent under EXTRA_INTENT, so text and stream are
			// read from the inner intent.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(texts[i]));
			assertEquals(Uri.fromFile(SHOT), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}
}
