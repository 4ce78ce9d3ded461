/*
 * Edits the usage limits for one app, whose name arrives as the "name" intent extra and keys its
 * row in the app_choice table. The screen has a hint text and five time windows, each with an
 * on/off checkbox and start and end buttons whose text holds the time as "HH:mm". onCreate loads
 * the matching row into these views. The time buttons open a 24-hour picker that writes its result
 * back into the button text, and the save button writes everything to the row in one update. Start
 * and end are compared by turning "HH:mm" into the integer hour*100+minute.
 */
package com.quarenex.control;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class SetLimitActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * Serves as both the displayed title and the WHERE key on save; if no row has this name,
	 * loading changes nothing and saving updates no row.
	 */
	private String appName;
	private CheckBox cb1,cb2,cb3,cb4,cb5;
	private Button s1,s2,s3,s4,s5,e1,e2,e3,e4,e5;
	private Button set_save;
	
	private EditText ed_limit;
	private SQLiteDatabase db;
	/**
	 * Reused for every save and cleared after each update, so keys from one save never carry into
	 * the next.
	 */
	private ContentValues values;
	/**
	 * Only the time picker callback writes to it; the chosen time itself lives in the button text.
	 */
	private Calendar c;  //设置初始时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.set_limit);

	    Intent intent = getIntent();
	    appName = intent.getStringExtra("name");
	    
	    TextView tv = (TextView) findViewById(R.id.limit_name);
	    tv.setText(appName);
	    
	    ed_limit = (EditText) findViewById(R.id.limit_ed);
	    
	    c = Calendar.getInstance();   //得到时间的方法
	    
	    // Relies on MainActivity having created its static dbHelper before this screen opens.
	    db = MainActivity.dbHelper.getWritableDatabase();
	    values = new ContentValues();
	    
	    s1 = (Button) findViewById(R.id.start1);  //设置起始的时间段
	    s1.setOnClickListener(this);
	    e1 = (Button) findViewById(R.id.end1);
	    e1.setOnClickListener(this);

	    s2 = (Button) findViewById(R.id.start2);  //设置起始的时间段
	    s2.setOnClickListener(this);
	    e2 = (Button) findViewById(R.id.end2);
	    e2.setOnClickListener(this);
	    
	    s3 = (Button) findViewById(R.id.start3);  //设置起始的时间段
	    s3.setOnClickListener(this);
	    e3 = (Button) findViewById(R.id.end3);
	    e3.setOnClickListener(this);
	    
	    s4 = (Button) findViewById(R.id.start4);  //设置起始的时间段
	    s4.setOnClickListener(this);
	    e4 = (Button) findViewById(R.id.end4);
	    e4.setOnClickListener(this);
	    
	    s5 = (Button) findViewById(R.id.start5);  //设置起始的时间段
	    s5.setOnClickListener(this);
	    e5 = (Button) findViewById(R.id.end5);
	    e5.setOnClickListener(this);
	    
	    set_save = (Button) findViewById(R.id.save_set);
	    set_save.setOnClickListener(this);
	    
	    // The checkbox listeners are attached before the row is loaded, so the setChecked calls
	    // below already run onCheckedChanged. A stored window whose start is after its end is
	    // unchecked again, with a toast.
	    cb1 = (CheckBox) findViewById(R.id.checkBox1);
	    cb1.setOnCheckedChangeListener(this);
	    cb2 = (CheckBox) findViewById(R.id.checkBox2);
	    cb2.setOnCheckedChangeListener(this);
	    cb3 = (CheckBox) findViewById(R.id.checkBox3);
	    cb3.setOnCheckedChangeListener(this);
	    cb4 = (CheckBox) findViewById(R.id.checkBox4);
	    cb4.setOnCheckedChangeListener(this);
	    cb5 = (CheckBox) findViewById(R.id.checkBox5);
	    cb5.setOnCheckedChangeListener(this);
	    
	    //查询信息，初始化界面值
	    Cursor cursor = db.query("app_choice", null, null, null, null, null, null);
        if(cursor.moveToFirst())
		{
			do{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if(name.equals(appName))
				{
					/*设置*/
					String hint = cursor.getString(cursor.getColumnIndex("hint"));
					// Every column is read as a string: flags hold "true" or "false", and times
					// are "HH:mm" text that goes straight onto the buttons.
					String is1  = cursor.getString(cursor.getColumnIndex("is1"));
					String is2  = cursor.getString(cursor.getColumnIndex("is2"));
					String is3  = cursor.getString(cursor.getColumnIndex("is3"));
					String is4  = cursor.getString(cursor.getColumnIndex("is4"));
					String is5  = cursor.getString(cursor.getColumnIndex("is5"));
					String ss1  = cursor.getString(cursor.getColumnIndex("s1"));
					String ss2  = cursor.getString(cursor.getColumnIndex("s2"));
					String ss3  = cursor.getString(cursor.getColumnIndex("s3"));
					String ss4  = cursor.getString(cursor.getColumnIndex("s4"));
					String ss5  = cursor.getString(cursor.getColumnIndex("s5"));
					String se1  = cursor.getString(cursor.getColumnIndex("e1"));
					String se2  = cursor.getString(cursor.getColumnIndex("e2"));
					String se3  = cursor.getString(cursor.getColumnIndex("e3"));
					String se4  = cursor.getString(cursor.getColumnIndex("e4"));
					String se5  = cursor.getString(cursor.getColumnIndex("e5"));
					
					ed_limit.setText(hint);
					
					if(is1.equals("true"))
						cb1.setChecked(true);
					else
						cb1.setChecked(false);
					if(is2.equals("true"))
						cb2.setChecked(true);
					else
						cb2.setChecked(false);
					if(is3.equals("true"))
						cb3.setChecked(true);
					else
						cb3.setChecked(false);
					if(is4.equals("true"))
						cb4.setChecked(true);
					else
						cb4.setChecked(false);
					if(is5.equals("true"))
						cb5.setChecked(true);
					else
						cb5.setChecked(false);
					
					// Times are shown as stored; setTime and String2int later parse this text, so
					// it must keep the hour:minute form.
					s1.setText(ss1);
					e1.setText(se1);
					s2.setText(ss2);
					e2.setText(se2);
					s3.setText(ss3);
					e3.setText(se3);
					s4.setText(ss4);
					e4.setText(se4);
					s5.setText(ss5);
					e5.setText(se5);
					break;
				}					
			}while(cursor.moveToNext());
		}
        cursor.close();
        
        ImageButton bt_back = (ImageButton) findViewById(R.id.setlimit_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetLimitActivity.this.finish();
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// Start buttons pass null as start, so only picking an end time triggers the order
			// check against its own start.
			case R.id.start1: setTime(s1, null);break;
			case R.id.end1: setTime(e1, s1);break;
			case R.id.start2: setTime(s2, null);break;
			case R.id.end2: setTime(e2, s2);break;
			case R.id.start3: setTime(s3, null);break;
			case R.id.end3: setTime(e3, s3);break;
			case R.id.start4: setTime(s4, null);break;
			case R.id.end4: setTime(e4, s4);break;
			case R.id.start5: setTime(s5, null);break;
			case R.id.end5: setTime(e5, s5);break;
			// Saving writes the hint and every flag, but a window's start and end only when its
			// box is checked; an unchecked window keeps its earlier stored times.
			case R.id.save_set:
								values.put("hint", ed_limit.getText().toString());   //修改
								if(cb1.isChecked())
								{
									values.put("is1", "true");
									values.put("s1", s1.getText().toString());
									values.put("e1", e1.getText().toString());
								}
								else 
									values.put("is1", "false");
								if(cb2.isChecked())
								{
									values.put("is2", "true");
									values.put("s2", s2.getText().toString());
									values.put("e2", e2.getText().toString());
								}
								else 
									values.put("is2", "false");
								if(cb3.isChecked())
								{
									values.put("is3", "true");
									values.put("s3", s3.getText().toString());
									values.put("e3", e3.getText().toString());
								}
								else 
									values.put("is3", "false");
								if(cb4.isChecked())
								{
									values.put("is4", "true");
									values.put("s4", s4.getText().toString());
									values.put("e4", e4.getText().toString());
								}
								else 
									values.put("is4", "false");
								if(cb5.isChecked())
								{
									values.put("is5", "true");
									values.put("s5", s5.getText().toString());
									values.put("e5", e5.getText().toString());
								}
								else 
									values.put("is5", "false");
								// One update on the row whose name matches; the toast below shows
								// whatever number of rows changed.
								db.update("app_choice", values, "name = ?", new String[]{appName});
								values.clear();
								
								Toast.makeText(SetLimitActivity.this, "已保存设置", Toast.LENGTH_SHORT).show();
								break;
		}
		
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId())
		{
			case R.id.checkBox1: if(isChecked)
								 {
									 // Only checking a box is validated, and equal times pass
									 // because the test is strictly greater. Unchecking from
									 // inside this handler calls it again with isChecked false,
									 // which does nothing more.
									 if(String2int(s1) > String2int(e1))
									 {
										 Toast.makeText(this, "确保结束时间大于起始时间", Toast.LENGTH_SHORT).show();
										 cb1.setChecked(false);
									 }
								 }
								 break;
			case R.id.checkBox2: if(isChecked)
			 					{
			 						if(String2int(s2) > String2int(e2))
			 						{
			 							Toast.makeText(this, "确保结束时间大于起始时间", Toast.LENGTH_SHORT).show();
			 							cb2.setChecked(false);
			 						}
			 					}
								break;
			case R.id.checkBox3: if(isChecked)
			 					{
		 							if(String2int(s3) > String2int(e3))
		 							{
		 								Toast.makeText(this, "确保结束时间大于起始时间", Toast.LENGTH_SHORT).show();
		 								cb3.setChecked(false);
		 							}
		 						}
								break;
			case R.id.checkBox4: if(isChecked)
			 					{
		 							if(String2int(s4) > String2int(e4))
		 							{
		 								Toast.makeText(this, "确保结束时间大于起始时间", Toast.LENGTH_SHORT).show();
		 								cb4.setChecked(false);
		 							}
		 						}
								break;
			case R.id.checkBox5: if(isChecked)
			 					{
		 							if(String2int(s5) > String2int(e5))
		 							{
		 								Toast.makeText(this, "确保结束时间大于起始时间", Toast.LENGTH_SHORT).show();
		 								cb5.setChecked(false);
		 							}
		 						}
								break;
		}
		
	}
	
	/**
	 * Example: "08:30" gives 8*100+30 = 830 and "17:05" gives 1705. Integer order matches clock
	 * order because minutes stay below 100. Text without a colon, or with non-digits, makes the
	 * indexing or valueOf throw.
	 */
	private int String2int(Button bt)
	{
		String time = bt.getText().toString();
		String[] time_set = time.split("\\:");
		int hour_set = Integer.valueOf(time_set[0]);
		int minute_set = Integer.valueOf(time_set[1]);
		return hour_set*100+minute_set;
	}
	
	/*
	 * 弹出时间选择对话框，以按钮上的时间为初始值，选定后写回按钮（格式HH:mm）
	 * **/
	private void setTime(final Button bt, final Button start)    //理论上来说可以完成对Button的设置，即对应初始时间的设置
	{
		String time = bt.getText().toString();
		String[] time_set = time.split("\\:");
		// The picker opens at the time now on the button, so the button text must already be in
		// hour:minute form.
		final int hour_set = Integer.valueOf(time_set[0]);
		final int minute_set = Integer.valueOf(time_set[1]);
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				String time_hour;
				String time_minute;
				// Zero-pads both parts, so 7 and 5 become "07:05", keeping the "HH:mm" form that
				// String2int and the next setTime parse.
				if(hourOfDay<10)
				{
					time_hour = "0"+hourOfDay;
				}
				else 
					time_hour = hourOfDay+"";
				if(minute<10)
				{
					time_minute = "0"+minute;
				}
				else 
					time_minute = minute+"";
				bt.setText(time_hour+":"+time_minute);
				// For an end time this is only a warning: the chosen end time is kept even when
				// it is earlier than its start. Equal start and end times pass without a warning.
				if(start != null && String2int(start) > String2int(bt))
					Toast.makeText(SetLimitActivity.this, "确保结束时间大于起始时间", Toast.LENGTH_SHORT).show();
			}
		};
		// The button text changes only when the listener fires; dismissing the dialog leaves it as
		// it was.
		new MyTimePickerDialog(SetLimitActivity.this, timeSetListener, hour_set, minute_set, true).show(); //这个控制最后一个参数是true是则以24时显示时间
	}
	
	/**
	 * Adds a cancel button that does nothing, and leaves out TimePickerDialog's own stop handling.
	 */
	public class MyTimePickerDialog extends TimePickerDialog
    {

		public MyTimePickerDialog(Context context,
				android.app.TimePickerDialog.OnTimeSetListener callBack,
				int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}
		
		public MyTimePickerDialog(Context context,
				android.app.TimePickerDialog.OnTimeSetListener callBack,Calendar c)
		{
			super(context, callBack, c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true);
		}
		
		@Override
		public void show() {
			// Set in show rather than in the constructor, so each show installs the empty cancel
			// handler, which just closes the dialog.
			setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			super.show();
		}
		
		@Override
		protected void onStop() {
			//注释掉父类的onStop方法实现去除自动添加的回调
		}
    }

}
