/*
 * Exercises the screens reached from MainActivity: choosing and adding apps, limit switches,
 * window times, settings, help and about. Tests click real views and replay each start intent into
 * a new activity, because Robolectric only records such starts. Results are read back from
 * app_choice and app_click through Host, as well as from the set preferences, drawable resource
 * ids and toasts. Each test calls Host.startMain, after installing whatever packages it needs.
 */
package com.quarenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that pick apps, switch limits, set windows, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** Opens the screen that a click starts, as the device would. */
	private static <T extends Activity> T open(Class<T> screen, View button) {
		// The click only records the intent; Host.started consumes the recorded starts up to the
		// first one naming this class, so earlier starts are skipped.
		button.performClick();
		return Robolectric.buildActivity(screen, Host.started(screen)).setup().get();
	}

	/**
	 * The list adapters hold each item as a map, and its "title" entry is the app label.
	 */
	private static List<Object> titles(ListView list) {
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
		}
		return titles;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The drawable's source resource id lets the on and off images be compared with R.drawable
	 * ids.
	 */
	private static int image(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** J6: 添加 lists the apps not yet chosen and adds the checked ones; 移除 takes them off again. */
	@Test
	public void choosesApps() {
		Host.install("com.example.chat", "聊天");
		Host.install("com.example.map", "地图");
		ChoiceActivity choice = open(ChoiceActivity.class, Host.startMain().findViewById(R.id.bt_choice));
		ListView chosen = choice.findViewById(R.id.listView);
		// No app has been chosen yet, so the list starts empty.
		assertEquals(0, chosen.getAdapter().getCount());

		choice.findViewById(R.id.bt_add).performClick();
		// ChoiceActivity2 is started for a result; its request is built by hand here, and the
		// result is later fed back with receiveResult.
		Intent request = shadowOf(choice).getNextStartedActivityForResult().intent;
		ChoiceActivity2 add = Robolectric.buildActivity(ChoiceActivity2.class, request).setup().get();
		ListView offered = add.findViewById(R.id.listView);
		assertTrue(titles(offered).containsAll(List.of("聊天", "地图")));
		// Confirming with nothing checked shows a toast and keeps the screen open.
		add.findViewById(R.id.bt_remove).performClick();
		assertEquals("请选择相应的应用", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		Host.check(offered, "聊天");
		add.findViewById(R.id.bt_remove).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Adding sets isChoice to "true" and also creates an app_click row under the same name.
		assertEquals("true", Host.row("app_choice", "聊天").getAsString("isChoice"));
		assertEquals("聊天", Host.row("app_click", "聊天").getAsString("name"));
		// Handing the result back refreshes the chosen list with the added app.
		shadowOf(choice).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(List.of("聊天"), titles(chosen));

		Button left = choice.findViewById(R.id.bt_add);
		Button right = choice.findViewById(R.id.bt_remove);
		// The right button enters removal mode and relabels both buttons; the left one then
		// cancels and restores 添加.
		right.performClick();
		assertEquals("取消", left.getText().toString());
		assertEquals("确定", right.getText().toString());
		left.performClick();
		assertEquals("添加", left.getText().toString());
		// Enters removal mode again, checks the app, and confirms with the same right button.
		right.performClick();
		Host.check(chosen, "聊天");
		right.performClick();
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// Removal keeps the row and sets isChoice to "false", which is why a later add can reuse
		// it.
		assertEquals("false", Host.row("app_choice", "聊天").getAsString("isChoice"));
		assertEquals(0, chosen.getAdapter().getCount());
	}

	/** 全选 adds every listed app; an app added again reuses its row and keeps its settings. */
	@Test
	public void selectAllAndReAdd() {
		Host.install("com.example.chat", "聊天");
		Host.startMain();
		Host.choose("聊天");
		// The app is taken off the list but given a hint, so the test can tell whether re-adding
		// keeps its settings.
		Host.update("app_choice", "聊天", Host.values("isChoice", false, "hint", "少看"));
		ChoiceActivity2 add = Robolectric.setupActivity(ChoiceActivity2.class);
		List<Object> offered = titles(add.findViewById(R.id.listView));
		assertTrue(offered.contains("聊天"));
		// 全选 checks every listed row before the confirm.
		add.findViewById(R.id.bt_all).performClick();
		add.findViewById(R.id.bt_remove).performClick();
		for (Object title : offered) {
			assertEquals("true", Host.row("app_choice", title.toString()).getAsString("isChoice"));
		}
		assertEquals("少看", Host.row("app_choice", "聊天").getAsString("hint"));
		// Re-adding the app leaves exactly one app_choice row for it.
		assertEquals(1, MainActivity.dbHelper.getReadableDatabase()
				.query("app_choice", null, "name = ?", new String[] { "聊天" }, null, null, null).getCount());
	}

	/** J7: each chosen app has a switch that flips isLimit; a row opens its windows. */
	@Test
	public void switchesLimits() {
		Host.install("com.example.chat", "聊天");
		MainActivity main = Host.startMain();
		Host.choose("聊天");
		LimitActivity limit = open(LimitActivity.class, main.findViewById(R.id.bt_limit));
		ListView list = limit.findViewById(R.id.listView_limit);
		View row = list.getAdapter().getView(0, null, list);
		ImageView onOff = row.findViewById(R.id.iv_kg);
		// A newly chosen app starts with its limit switched off.
		assertEquals(R.drawable.off, image(onOff));
		// Each click flips isLimit, stored as text, together with the image.
		onOff.performClick();
		assertEquals("true", Host.row("app_choice", "聊天").getAsString("isLimit"));
		assertEquals(R.drawable.on, image(onOff));
		onOff.performClick();
		assertEquals("false", Host.row("app_choice", "聊天").getAsString("isLimit"));
		assertEquals(R.drawable.off, image(onOff));

		// A row click starts SetLimitActivity, with the app label in the "name" extra.
		list.performItemClick(row, 0, 0);
		assertEquals("聊天", Host.started(SetLimitActivity.class).getStringExtra("name"));
		limit.findViewById(R.id.limit_back).performClick();
		assertTrue(limit.isFinishing());
		// Leaving the limit screen leaves flag_limit false.
		assertFalse(LimitActivity.flag_limit);
	}

	/** Picks a time in the dialog that the button opens. */
	private static void pick(Button button, int hour, int minute) {
		// The click opens a TimePickerDialog, taken as the latest dialog; its positive button
		// applies the time as a user would.
		button.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** J8: windows are picked as HH:mm, an end before its start is refused, 保存 writes them. */
	@Test
	public void setsLimitWindows() {
		Host.install("com.example.chat", "聊天");
		Host.startMain();
		Host.choose("聊天");
		// SetLimitActivity reads the app label from the "name" extra, as LimitActivity sends it.
		Intent intent = new Intent(Host.app(), SetLimitActivity.class).putExtra("name", "聊天");
		SetLimitActivity set = Robolectric.buildActivity(SetLimitActivity.class, intent).setup().get();
		assertEquals("聊天", text(set, R.id.limit_name));
		Button start = set.findViewById(R.id.start2);
		Button end = set.findViewById(R.id.end2);
		CheckBox box = set.findViewById(R.id.checkBox2);
		// Times are shown zero-padded as HH:mm, so 21 and 5 become 21:05.
		pick(start, 21, 5);
		assertEquals("21:05", start.getText().toString());
		// Clearing the toasts first means any toast seen next comes from this pick alone.
		ShadowToast.reset();
		// An end of 20:00 before the 21:05 start is still shown, but it brings a warning and the
		// box then refuses to be checked.
		pick(end, 20, 0);
		assertEquals("20:00", end.getText().toString());
		assertEquals("确保结束时间大于起始时间", ShadowToast.getTextOfLatestToast());
		box.performClick();
		assertFalse(box.isChecked());

		ShadowToast.reset();
		// 22:30 is after the start, so no toast appears and the box can be checked.
		pick(end, 22, 30);
		assertNull(ShadowToast.getTextOfLatestToast());
		box.performClick();
		assertTrue(box.isChecked());
		((EditText) set.findViewById(R.id.limit_ed)).setText("该休息了");
		// Saving writes the hint and every window; window 1 was never checked, so it is stored as
		// "false".
		set.findViewById(R.id.save_set).performClick();
		assertEquals("已保存设置", ShadowToast.getTextOfLatestToast());
		assertEquals("该休息了", Host.row("app_choice", "聊天").getAsString("hint"));
		assertEquals("true", Host.row("app_choice", "聊天").getAsString("is2"));
		assertEquals("21:05", Host.row("app_choice", "聊天").getAsString("s2"));
		assertEquals("22:30", Host.row("app_choice", "聊天").getAsString("e2"));
		assertEquals("false", Host.row("app_choice", "聊天").getAsString("is1"));

		// A fresh screen for the same app reads the saved values back into the box, the buttons
		// and the hint field.
		SetLimitActivity again = Robolectric.buildActivity(SetLimitActivity.class, intent).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
		assertEquals("22:30", text(again, R.id.end2));
		assertEquals("该休息了", text(again, R.id.limit_ed));
	}

	/** J13: the notification switch, the unavailable button, help, about and their back buttons. */
	@Test
	public void settingsHelpAndAbout() {
		MainActivity main = Host.startMain();
		SetActivity set = open(SetActivity.class, main.findViewById(R.id.bt_set));
		ImageView notify = set.findViewById(R.id.iv_set1);
		// The notification switch shows on by default; its click stores tz "true" with the off
		// image, so "true" means off.
		assertEquals(R.drawable.on, image(notify));
		notify.performClick();
		assertEquals("true", Host.app().getSharedPreferences("set", Context.MODE_PRIVATE).getString("tz", ""));
		assertEquals(R.drawable.off, image(notify));
		notify.performClick();
		assertEquals("false", Host.app().getSharedPreferences("set", Context.MODE_PRIVATE).getString("tz", ""));
		assertEquals(R.drawable.on, image(notify));
		// Turning notifications back on only warns that the notification appears the next time the
		// service starts.
		assertEquals("通知栏将在下次开启服务时显示", ShadowToast.getTextOfLatestToast());
		// This button only shows that the feature is not available.
		set.findViewById(R.id.bt_set1).performClick();
		assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());

		// Help opens from the settings screen, and about opens from the main screen; each back
		// button finishes its screen.
		HelpActivity help = open(HelpActivity.class, set.findViewById(R.id.bt_set2));
		help.findViewById(R.id.help_back).performClick();
		assertTrue(help.isFinishing());
		set.findViewById(R.id.set_back).performClick();
		assertTrue(set.isFinishing());
		AboutActivity about = open(AboutActivity.class, main.findViewById(R.id.bt_about));
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}
}
