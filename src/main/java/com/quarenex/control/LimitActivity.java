/*
 * Shows the installed apps currently selected for monitoring, those whose label matches an
 * app_choice row with isChoice "true", and opens SetLimitActivity for a tapped app with its label
 * as the "name" extra. While the screen is open, flag_limit is true, which makes MyAdapter show
 * and wire each row's on/off limit switch. Both the back arrow and the system back clear
 * flag_limit.
 */
package com.quarenex.control;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitActivity extends Activity {
	/**
	 * Static so MyAdapter's switch click handler can look up the label at a row position.
	 */
	public static List<Map<String, Object>> listItems;
	private MyAdapter adpter;
	public static Boolean flag_limit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_limit);
		flag_limit = true;
		setListView();
		ListView listView = (ListView) findViewById(R.id.listView_limit);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listItems, the same list handed to the adapter, so positions
				// line up with the rows shown.
				String app_name = listItems.get(position).get("title").toString();
				Intent intent = new Intent(LimitActivity.this,SetLimitActivity.class);
				intent.putExtra("name",app_name);
				startActivity(intent);
			}
		});
		// 返回按钮
		ImageButton bt_back = (ImageButton) findViewById(R.id.limit_back);
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_limit = false;
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		flag_limit = false;
	}
	// 设置ListView
	private void setListView() {
		// For each installed package every app_choice row is scanned, and each row with the same
		// name and isChoice "true" adds the label and icon to the list.
		final SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
		final Cursor cursor = db.query("app_choice", null, null, null, null,
				null, null);
		ListView listView = (ListView) findViewById(R.id.listView_limit);
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		listItems = new ArrayList<Map<String, Object>>();
		for (PackageInfo pi : packs) {
			Map<String, Object> map = new HashMap<String, Object>();
			String title = pi.applicationInfo.loadLabel(pm).toString();
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String isChoice = cursor.getString(cursor
							.getColumnIndex("isChoice"));
					if (name.equals(title) && isChoice.equals("true")) {
						map.put("image",pi.applicationInfo.loadIcon(pm));
						map.put("title",title);
						listItems.add(map);
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		// R.layout.limit_items is used here; MyAdapter looks up R.id.iv_kg in each row for the
		// switch icon while flag_limit is set.
		adpter = new MyAdapter(LimitActivity.this, listItems,
				R.layout.limit_items, new String[] { "title", "image" }, new int[] {
						R.id.textView_limit, R.id.imageView_limit });
		listView.setAdapter(adpter);
	}
}
