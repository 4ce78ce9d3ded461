/*
 * Lets the user pick installed apps to add to the monitored list. The list shows each installed
 * app whose label has no app_choice row marked isChoice "true", and the confirm button writes each
 * checked label into app_choice and app_click. Checkbox selections are collected by MyAdapter into
 * its static appMap, which the confirm handler reads directly, so the adapter built in setListView
 * must be the one on screen. The static flags isChoice2 and inActivity2 tell MyAdapter which
 * screen's list to read titles from, and the back arrow, system back and a successful confirm all
 * set both false before finishing.
 */
package com.quarenex.control;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceActivity2 extends Activity {
	/**
	 * Set true in onCreate so MyAdapter shows its checkboxes, since MyAdapter checks this flag or
	 * ChoiceActivity.flag_check before adding them.
	 */
	public static Boolean isChoice2 = false;
	public static Boolean inActivity2 = false; //是否在本界面，判断选择结果
    /**
     * Scratch results of the row scans; each scan loop sets them and the code right after the loop
     * reads them, in setListView and in the confirm handler.
     */
    private Boolean isExist = false;
    private Boolean isExist2 = false;
    /**
     * Static so MyAdapter can map a checked row position back to its app label; rebuilt on each
     * setListView call.
     */
    public static List<Map<String, Object>> listItems2;
    private MyAdapter adpter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_main);
		inActivity2 = true;
		isChoice2 = true;
		TextView tv_choice = (TextView) findViewById(R.id.tv_choice);
		tv_choice.setText("添加要监控的应用");
		// 设置ListView
		setListView();
		// 返回按钮
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				isChoice2 = false;
				inActivity2 = false;
				finish();
			}
		});
		// 全选按钮
		Button button_all = (Button) findViewById(R.id.bt_all);
		button_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adpter.selectAll();
			}
		});
		// 取消按钮
		Button button_cancel = (Button) findViewById(R.id.bt_add);
		button_cancel.setText("取消");
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel rebuilds the list and a fresh MyAdapter, whose constructor replaces
				// appMap and the per-row check states, so all selections are dropped.
				setListView();
			}
		});
		// 确定按钮
		Button button_ok = (Button) findViewById(R.id.bt_remove);
		button_ok.setText("确定");
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Map<String, Boolean> app = MyAdapter.appMap;
				final SQLiteDatabase db = MainActivity.dbHelper
						.getWritableDatabase();
				ContentValues values = new ContentValues();
				ContentValues values2 = new ContentValues();
				// An empty appMap means nothing is checked; the screen then stays open with a
				// prompt instead of writing anything.
				if (app.size() != 0) {
					for (String appName : app.keySet()) {
						// Both tables are queried fresh for each selected label, so rows inserted
						// earlier in this loop are seen by later iterations.
						final Cursor cursor = db.query("app_choice", null,
								null, null, null, null, null);
						final Cursor cursor2 = db.query("app_click", null,
								null, null, null, null, null);
						if (cursor.moveToFirst()) {
							do {
								String name = cursor.getString(cursor
										.getColumnIndex("name"));
								String isChoice = cursor.getString(cursor
										.getColumnIndex("isChoice"));
								// A row with this name and isChoice "false" exists but is not
								// selected; it is re-enabled by the update below rather than
								// inserted again.
								if (name.equals(appName)
										&& isChoice.equals("false")) {
									isExist = true;
									break;
								} else {
									isExist = false;
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
						// Otherwise a new row is created with limiting off, an empty hint and all
						// five time windows disabled at 00:00 to 00:00.
						if (!isExist) {
							values.put("name", appName);
							values.put("isChoice", "true");
							values.put("isLimit", "false");
							values.put("hint","");
							values.put("is1", "false");//开始非时段监控不生效的时段
							values.put("is2", "false");
							values.put("is3", "false");
							values.put("is4", "false");
							values.put("is5", "false");
							values.put("s1", "00:00");//开始时间
							values.put("s2", "00:00");
							values.put("s3", "00:00");
							values.put("s4", "00:00");
							values.put("s5", "00:00");
							values.put("e1", "00:00");//结束时间
							values.put("e2", "00:00");
							values.put("e3", "00:00");
							values.put("e4", "00:00");
							values.put("e5", "00:00");
							db.insert("app_choice", null, values);
							values.clear();
						} else {
							values.put("isChoice", "true");
							db.update("app_choice", values, "name = ?",
									new String[] { appName });
							values.clear();
						}

						// app_click rows are matched on name alone, and a new one gets only the
						// name; its other columns stay null.
						if (cursor2.moveToFirst()) {
							do {
								String name = cursor2.getString(cursor2
										.getColumnIndex("name"));
								if (name.equals(appName)) {
									isExist2 = true;
									break;
								} else {
									isExist2 = false;
								}
							} while (cursor2.moveToNext());
						}
						cursor2.close();
						if (!isExist2) {
							// flag_click is set in the "flag" preferences for each app that gets a
							// new app_click row.
							SharedPreferences.Editor editor = getSharedPreferences("flag", MODE_PRIVATE).edit();
							editor.putString("flag_click", "true");
							editor.commit();
							values2.put("name", appName);
							db.insert("app_click", null, values2);
							values2.clear();
						}
					}
					Toast.makeText(ChoiceActivity2.this, "添加成功",
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);//返回结果
					isChoice2 = false;
					inActivity2 = false;
					finish();
				} else {
					Toast.makeText(ChoiceActivity2.this, "请选择相应的应用",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	// 按下返回键被调用的方法
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		isChoice2 = false;
		inActivity2 = false;
		finish();
	}
	

	// 设置ListView
	private void setListView() {
		// Installed packages are matched by comparing each one's label against every app_choice
		// row; the scan sets isExist true on a row with the same name and isChoice "true", and
		// such apps are left out. Example: a row (name "Clock", isChoice "false") still leaves
		// Clock in the list.
		final SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
		final Cursor cursor = db.query("app_choice", null, null, null, null,
				null, null);
		ListView listView = (ListView) findViewById(R.id.listView);
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		listItems2 = new ArrayList<Map<String, Object>>();
		for (PackageInfo pi : packs) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Matching uses the display label, not the package name, so two apps that share a
			// label are treated alike.
			String title = pi.applicationInfo.loadLabel(pm).toString();
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String isChoice = cursor.getString(cursor
							.getColumnIndex("isChoice"));
					if (name.equals(title) && isChoice.equals("true")) {
						isExist = true;
						break;
					} else {
						isExist = false;
					}
				} while (cursor.moveToNext());
			}
			if (!isExist) {
				map.put("image", pi.applicationInfo.loadIcon(pm));
				map.put("title", title);
				listItems2.add(map);
			}
		}
		cursor.close();
		// Only the title and icon keys are bound, to R.id.textView and R.id.imageView in
		// R.layout.items.
		adpter = new MyAdapter(ChoiceActivity2.this, listItems2,
				R.layout.items, new String[] { "title", "image" }, new int[] {
						R.id.textView, R.id.imageView });
		listView.setAdapter(adpter);
	}
}
