/*
 * Lists installed apps whose label is marked isChoice "true" in the app_choice table, and lets the
 * user unmark them or open ChoiceActivity2 to add more. The add button's text holds the screen's
 * mode: "添加" means browsing, and "取消" means selection mode, in which the remove button reads "确定".
 * The static flags flag_check and inActivity, and the static listItems, are visible to other
 * classes. The back button and onDestroy both reset the flags.
 */
package com.quarenex.control;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ChoiceActivity extends Activity {
	// 定义变量
	public static List<Map<String, Object>> listItems;
	private MyAdapter adpter;
	private Button button_add; // 添加、取消按钮
	private Button button_remove; // 删除、确定按钮
	private Button button_all; // 全选按钮
	/**
	 * Set true when selecting or adding begins, and set false on cancel, back, destroy, after a
	 * confirmed removal, and when the picker returns OK.
	 */
	public static Boolean flag_check = false; // 设置点入时是否显示CheckBox
	public static Boolean inActivity = false; // 判断是否在Activity中
	/**
	 * A field reused across the loop over selected names; it holds whether the latest scan found
	 * an active row for the current name.
	 */
	private Boolean isExist = false; // 判断要移除的程序是否已经存在

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_main);

		inActivity = true;
		setListView();
		button_add = (Button) findViewById(R.id.bt_add);
		button_remove = (Button) findViewById(R.id.bt_remove);
		button_all = (Button) findViewById(R.id.bt_all);
		// 取消显示全选按钮
		button_all.setText("");

		// 返回按钮点击事件
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				flag_check = false;
				inActivity = false;
				// 关闭当前界面
				finish();

			}

		});

		// 全选按钮点击事件
		button_all.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				adpter.selectAll();
			}

		});

		/*
		 * 
		 * 上面为"添加"，下面为"移除"
		 */
		// 添加点击事件
		button_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The labels themselves are the mode state, so the literal strings here and in the
				// other handlers must match exactly.
				if (button_add.getText().toString().equals("取消")) // 显示"取消"时
				{
					flag_check = false;
					button_add.setText("添加");
					button_remove.setText("移除");
					button_all.setText("");
					setListView();
				} else if (button_add.getText().toString().equals("添加")) // 添加
				{
					flag_check = true;
					inActivity = false;
					Intent intent = new Intent(ChoiceActivity.this,
							ChoiceActivity2.class);
					// Request code 1 is the one onActivityResult checks before rebuilding the list
					// after the picker returns.
					startActivityForResult(intent, 1);
				}
			}
		});

		// 移除(确定)点击事件
		button_remove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// flag_check is set before the branch, so the list rebuilt on entering selection
				// mode is created while the flag is true.
				flag_check = true;
				if (button_add.getText().toString().equals("添加")) {
					setListView();
					button_add.setText("取消");
					button_remove.setText("确定");
					button_all.setText("全选");
				} else if (button_add.getText().toString().equals("取消")) // 确定
				{
					// The selected names come from MyAdapter's static appMap, and each key is
					// matched against the name column of app_choice.
					Map<String, Boolean> app = MyAdapter.appMap;
					// 数据库操作
					MyDatabaseHelper dbHelper = MainActivity.dbHelper;
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// With nothing selected, only a toast is shown and the screen stays in
					// selection mode.
					if (app.size() != 0) {
						for (String appName : app.keySet()) {
							// The whole table is scanned again for each selected name, stopping at
							// the first row with this name and isChoice "true".
							Cursor cursor = db.query("app_choice", null, null,
									null, null, null, null);
							if (cursor.moveToFirst()) {
								do {
									String name = cursor.getString(cursor
											.getColumnIndex("name"));
									String isChoice = cursor.getString(cursor
											.getColumnIndex("isChoice"));
									if (name.equals(appName)
											&& isChoice.equals("true")) {
										isExist = true;
										break;
									} else
										isExist = false;
								} while (cursor.moveToNext());
							}
							cursor.close();
							if (isExist) {
								// 更改isChoice为false
								ContentValues value1 = new ContentValues();
								value1.put("isChoice", "false");
								// The row is unmarked rather than deleted, so its name stays in
								// the table. The update applies to every row with this name.
								db.update("app_choice", value1,
										"name = ?", new String[] { appName });
							}
						}
						flag_check = false;
						button_add.setText("添加");
						button_remove.setText("移除");
						button_all.setText("");
						setListView();
						Toast.makeText(ChoiceActivity.this, "移除成功",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(ChoiceActivity.this, "请选择相应的应用",
								Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag_check = false;
		inActivity = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only RESULT_OK refreshes the list. A cancelled picker leaves flag_check true and
			// inActivity false, as the add click set them.
			if (resultCode == Activity.RESULT_OK) {
				button_add.setText("添加");
				button_remove.setText("移除");
				setListView();
				flag_check = false;
				inActivity = true;

			}
			break;
		default:
			break;
		}

	}

	// 初始化选择应用的列表
	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void setListView() {
		// 数据库操作
		MyDatabaseHelper dbHelper = MainActivity.dbHelper;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("app_choice", null, null, null, null, null,
				null);
		//获取显示应用列表控件
		ListView listView = (ListView) findViewById(R.id.listView);
	
		PackageManager pm = this.getPackageManager();
		// Apps are matched by their visible label, not by package name, so two apps with the same
		// label both appear. Each matching row adds the same map again.
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		listItems = new ArrayList<Map<String, Object>>();
		for (PackageInfo pi : packs) {
			Map<String, Object> map = new HashMap<String, Object>();
			String title = pi.applicationInfo.loadLabel(pm).toString();
			// The cursor is rewound for every installed package, so the work grows with the number
			// of packages times the number of table rows.
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String isChoice = cursor.getString(cursor
							.getColumnIndex("isChoice"));
					if (name.equals(title) && isChoice.equals("true")) {
						map.put("image", pi.applicationInfo.loadIcon(pm));
						map.put("title", title);
						listItems.add(map);
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		// The keys "title" and "image" are bound to textView and imageView in R.layout.items, and
		// the new adapter replaces the old one.
		adpter = new MyAdapter(this, listItems, R.layout.items, new String[] {
		"title", "image" }, new int[] { R.id.textView, R.id.imageView });
		listView.setAdapter(adpter);

	}
}
