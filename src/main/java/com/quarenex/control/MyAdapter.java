/*
 * A SimpleAdapter that redoes the row binding itself so it can add screen-dependent behaviour. On
 * the selection screens it shows a checkbox per row and records checked labels, and on the limit
 * screen it shows an on/off icon backed by the app_choice isLimit column. Which mode applies is
 * read from static flags of ChoiceActivity, ChoiceActivity2 and LimitActivity, and row labels are
 * read back from those activities' static lists by position. getView binds the text and icon
 * first, which also stores the row's label in app_name, then adds the checkbox or switch.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> myData;
	private String[] myFrom;
	private int[] myTo;
	private int myResource;
	/**
	 * Row count fixed at construction; selectAll walks positions 0 to length-1.
	 */
	private int length;
	Context myContext;
	/**
	 * Scratch fields shared across getView calls; app_name holds the label last bound by bindView.
	 */
	private String isLimit;
	private String app_name;
	private ViewBinder myViewBinder;
	/**
	 * Static and replaced by each constructor call; keys are labels of checked rows, read by
	 * ChoiceActivity2's confirm handler. Values are always true, since unchecked labels are
	 * removed.
	 */
	static Map<String, Boolean> appMap;
	private Boolean button_on = true;
	private LayoutInflater myInflater;
	/**
	 * Check state by row position, so a recycled row view shows the state of the position it now
	 * displays; only checked positions are stored.
	 */
	Map<Integer, Boolean> isCheckMap;
	private ContentValues values;
	private SQLiteDatabase db;
	private Cursor cursor;
	@SuppressLint("UseSparseArrays")
	public MyAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		length = data.size();
		myContext = context;
		myData = data;
		myResource = resource;
		myFrom = from;
		myTo = to;
		myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isCheckMap = new HashMap<Integer, Boolean>();
		appMap = new HashMap<String, Boolean>();
		// One writable database handle held for the adapter's lifetime, used by the limit switch
		// queries and updates.
		db = MainActivity.dbHelper
				.getWritableDatabase();
		values = new ContentValues();
	}

	public void selectAll() {
		// Titles come from the list of whichever screen's inActivity flag is set; if neither is
		// set, only the checkbox states change.
		for (int i = 0; i < length; i++) {
			isCheckMap.put(i, true);
			if (ChoiceActivity2.inActivity2) {
				String appName = ChoiceActivity2.listItems2.get(i).get("title")
						.toString();
				appMap.put(appName, true);
			} else if (ChoiceActivity.inActivity) {
				String appName = ChoiceActivity.listItems.get(i).get("title")
						.toString();
				appMap.put(appName, true);
			}
		}
		// Redraws rows so visible checkboxes pick up the new isCheckMap entries.
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				myResource);
	}

	private View createViewFromResource(final int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		// A new row view caches its target views in a View array set as its tag; bindView reads
		// that array back, so recycled views skip the lookups.
		if (convertView == null) {
			view = myInflater.inflate(resource, parent, false);
			int count = myTo.length;
			View[] holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = view.findViewById(myTo[i]);
			}
			view.setTag(holder);
		} else {
			view = convertView;
		}
		bindView(position, view);
		if (ChoiceActivity2.isChoice2 || ChoiceActivity.flag_check) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_choice);
			cb.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked below, so the change it may fire is
			// recorded for this position rather than the one the recycled view showed before.
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						isCheckMap.put(position, isChecked);
						if (ChoiceActivity2.isChoice2 && ChoiceActivity2.inActivity2) {
							String appName = ChoiceActivity2.listItems2.get(position)
									.get("title").toString();
							appMap.put(appName, isChecked);
						} else if (ChoiceActivity.inActivity) {
							String appName = ChoiceActivity.listItems.get(position)
									.get("title").toString();
							appMap.put(appName, isChecked);
						}
					} else {
						// Unchecking removes the label from appMap under either inActivity flag,
						// while checking needs both isChoice2 and inActivity2 for the
						// ChoiceActivity2 list.
						isCheckMap.remove(position);
						if (ChoiceActivity.inActivity) {
							String appName = ChoiceActivity.listItems.get(position)
									.get("title").toString();
							appMap.remove(appName);
						}
						if (ChoiceActivity2.inActivity2) {
							String appName = ChoiceActivity2.listItems2.get(position)
									.get("title").toString();
							appMap.remove(appName);
						}
					}
				}
			});
			if (isCheckMap != null && isCheckMap.containsKey(position)) {
				cb.setChecked(isCheckMap.get(position));
			} else {
				cb.setChecked(false);
			}
		}
		if (LimitActivity.flag_limit) {
			final ImageView iv_kg = (ImageView) view.findViewById(R.id.iv_kg);
			// Finds the row whose name equals app_name, set by bindView above, to show the stored
			// switch state; if no row matches, the icon is not changed.
			cursor = db.query("app_choice", null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					if (name.equals(app_name)) {
						isLimit = cursor.getString(cursor
								.getColumnIndex("isLimit"));
						if (isLimit.equals("true")) {
							iv_kg.setImageResource(R.drawable.on);
						}else{
							iv_kg.setImageResource(R.drawable.off);
						}
						break;
					}
				} while (cursor.moveToNext());
				}
			cursor.close();
			iv_kg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is re-read from the database at click time and flipped: a stored
					// "true" writes "false" with the off icon, anything else writes "true" with
					// the on icon.
					final String appName = LimitActivity.listItems.get(position)
							.get("title").toString();
					cursor = db.query("app_choice", null, null,
							null, null, null, null);
					if (cursor.moveToFirst()) {
						do {
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							if (name.equals(appName)) {
								isLimit = cursor.getString(cursor
										.getColumnIndex("isLimit"));
								if (isLimit.equals("true")) {
									button_on = false;
								}else{
									button_on = true;
								}
								break;
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
					if(button_on){
						values.put("isLimit", "true");
						iv_kg.setImageResource(R.drawable.on);
					}else{
						values.put("isLimit", "false");
						iv_kg.setImageResource(R.drawable.off);
					}
					db.update("app_choice", values,
							"name = ?", new String[] { appName });
					values.clear();
				}
			});
		}
		return view;
	}

	// 把数据绑定到列表项的TextView和ImageView上，并记下当前项的应用名
	private void bindView(int position, View view) {
		// A null map leaves the row unbound.
		final Map<?, ?> dataSet = myData.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = myViewBinder;
		final View[] holder = (View[]) view.getTag();
		final String[] from = myFrom;
		final int[] to = myTo;
		int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				// A missing key binds as the empty string for text views.
				final Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}
				boolean bound = false;
				if (binder != null) {
					// A binder returning true takes over that view; otherwise TextViews get the
					// text and ImageViews get the value cast to a Drawable.
					bound = binder.setViewValue(v, data, text);
				}
				if (!bound) {
					if (v instanceof TextView) {
						setViewText((TextView) v, text);
						// Kept for the limit switch lookup in createViewFromResource; with from
						// ordered title then image, this is the row's label.
						app_name = text;
					} else if (v instanceof ImageView) {
						((ImageView) v).setImageDrawable((Drawable) data);
					} else {
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a "
										+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}
}
