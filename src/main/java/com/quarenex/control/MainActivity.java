/*
 * Main screen of an app-usage tracker: it opens the SQLite database through MyDatabaseHelper,
 * makes sure app_click holds a row named "unlock", and installs a public static Handler that
 * receives numbered messages. Message 1 counts one opening of the app named by
 * ControlService.packName and decides whether the current time lies in one of its limit windows.
 * Messages 2 and 3 run the daily, weekly and monthly counter resets, and message 4 sends the
 * activity away. Buttons open the other screens and start or stop ControlService. When a network
 * is up, CheckVersionTask fetches update info on a worker thread and reports back through the same
 * Handler, which can lead to downloading and installing an APK whose package name and signatures
 * match this app.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	/**
	 * Set true by a message 2 that arrives on a Monday while it is false; the weekly reset at the
	 * end of message 2 needs it true, then clears it again.
	 */
	private Boolean flag_week=false;
	/**
	 * Written by message 1: true when the current package matches an app_choice row whose isChoice
	 * is "true". Left unchanged when app_choice has no rows.
	 */
	public static Boolean isDisplay=false;
	/**
	 * Only message 1 writes this, and only while scanning a matching row, so it keeps its previous
	 * value when no row matches.
	 */
	public static Boolean is_limit=false;	//当前处于限制时段
	private int todayClick=0;	//今日打开次数
	/**
	 * Paired with hour: it counts openings within the clock hour stored in hour, and is restarted
	 * when that hour changes.
	 */
	private int hourClick=0;	//本小时打开次数
	private int hour=0;
	/**
	 * Filled from the matched row's "hint" column, and only when that row's isLimit is "true".
	 */
	public static String hint_limit;
	/**
	 * Set to the current app's name only when message 1 finds it both chosen and inside a limit
	 * window.
	 */
	public static String appName_dialog;
	private Button button_service;
	private Button button_use;
	private Button button_choice;
	private Button button_limit;
	private Button button_monitor;
	private Button button_set;
	private Button button_about;
	private Boolean isLock=false;
	public static MyDatabaseHelper dbHelper;
	private int versionSQL=1;	//数据库版本号
	public static NotificationManager notificationManager;
	public static Handler handler;
	private UpdataInfo info;
	private String localVersion;
	/**
	 * Codes for the update check, kept above the daily-task codes 1 to 4 so the shared Handler can
	 * tell them apart. The Handler has no branch for 10, so a "no update needed" message does
	 * nothing.
	 */
	private final int UPDATA_NONEED=10,UPDATA_CLIENT=11,GET_UNDATAINFO_ERROR=12,SDCARD_NOMOUNTED=13,DOWN_ERROR=14;
	
	// 启动时运行
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 显示陪伴天数
		SharedPreferences pref = getSharedPreferences("app_time", MODE_PRIVATE);
		// Day count kept in the "app_time" preferences; 0 when it was never stored.
		final int time = pref.getInt("time", 0);
		final TextView tv_time=(TextView) findViewById(R.id.tv_time);
		tv_time.setText("掌控已陪伴您"+time+"天");
		notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 建立数据库
		dbHelper=new MyDatabaseHelper(this,"AppChoice.db",null,versionSQL);
		
		// Declared final so the Handler below can capture it and reuse one open database for every
		// message.
		final SQLiteDatabase db=dbHelper.getWritableDatabase();		//从database中得到一个可写的SQLiteDatabase,用db名操作
		// Scans every app_click row looking for one named "unlock"; isLock becomes true and the
		// loop stops at the first hit.
		Cursor cursor_lock=db.query("app_click", null, null, null, null, null, null);	//返回指向app_click表的游标
		if(cursor_lock.moveToFirst()){		//使游标移动到结果集上的第一个条目，如果没有结果则返回false
			do{
				String name=cursor_lock.getString(cursor_lock.getColumnIndex("name"));
				if(name.equals("unlock")){
					isLock=true;
					break;
				}else{
					isLock=false;
				}
			}while(cursor_lock.moveToNext());	//使游标移动到结果集上的下一个条目
		}
		cursor_lock.close();	//关闭
		// Inserts the "unlock" row only when the scan did not find it, so repeated launches never
		// create duplicates.
		if(!isLock){	//如isLock为false则insert
			ContentValues values=new ContentValues();
			values.put("name", "unlock");
			db.insert("app_click", null, values);
			values.clear();
		}
		//定时统计
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//点击计数器
				if(msg.what==1){
					String appName=getApplicationName();	//获取ControlService.packName对应的应用名
					int monthClick = 0;
					Time t_limit = new Time();
			    	t_limit.setToNow();
			    	// Encodes the clock as hour*100+minute to compare with String2int; for example
			    	// 14:05 gives 1405.
			    	int time_limit = t_limit.hour*100+t_limit.minute;
			    	Cursor cursor = db.query("app_choice", null, null, null, null, null, null);
			    	if(cursor.moveToFirst()){
			    		do{
			    			String name=cursor.getString(cursor.getColumnIndex("name"));
			    			String isChoice=cursor.getString(cursor.getColumnIndex("isChoice"));
			    			// Rows for other apps set isDisplay false and the scan goes on; the
			    			// first matching chosen row ends it, so isDisplay is true only when
			    			// such a row exists.
			    			if(name.equals(appName) && isChoice.equals("true")){
			    				isDisplay=true;
			    				hourClick=cursor.getInt(cursor.getColumnIndex("hourClick"));
			    				hour=cursor.getInt(cursor.getColumnIndex("hour"));
			    				todayClick=cursor.getInt(cursor.getColumnIndex("todayClick"));
			    				monthClick=cursor.getInt(cursor.getColumnIndex("monthClick"));
			    				String isLimit=cursor.getString(cursor.getColumnIndex("isLimit"));
			    				// The five windows are tested in order 1 to 5. The first enabled
			    				// window containing the current time sets is_limit and breaks out
			    				// of the row loop. A window matches only when its start is not
			    				// later than its end.
			    				if(isLimit.equals("true")){
			    					hint_limit=cursor.getString(cursor.getColumnIndex("hint"));	//提示文本
			    					String is1=cursor.getString(cursor.getColumnIndex("is1"));	//开关
			    					String is2=cursor.getString(cursor.getColumnIndex("is2"));
			    					String is3=cursor.getString(cursor.getColumnIndex("is3"));
			    					String is4=cursor.getString(cursor.getColumnIndex("is4"));
			    					String is5=cursor.getString(cursor.getColumnIndex("is5"));
			    					if(is1.equals("true")){
			    		            	String s1=cursor.getString(cursor.getColumnIndex("s1"));
			    		            	String e1=cursor.getString(cursor.getColumnIndex("e1"));
			    		            	// Both ends are inclusive: with s1 "08:00" and e1 "12:00",
			    		            	// 08:00 and 12:00 (800 and 1200) both fall inside.
			    		            	if((time_limit>=String2int(s1))&&(time_limit<=String2int(e1))){
			    							is_limit=true;
			    							break;
			    		            	}else{
			    		            		is_limit=false;
			    		            	}
			    		            }else{
			    		            	is_limit=false;
			    		            }

			    					if(is2.equals("true")){
			    		            	String s2=cursor.getString(cursor.getColumnIndex("s2"));
			    		            	String e2=cursor.getString(cursor.getColumnIndex("e2"));
			    		            	if((time_limit>=String2int(s2))&&(time_limit<=String2int(e2))){
			    							is_limit=true;
			    							break;
			    		            	}else{
			    		            		is_limit=false;
			    		            	}
			    		            }else{
			    		            	is_limit=false;
			    		            }
			    					if(is3.equals("true")){
			    		            	String s3=cursor.getString(cursor.getColumnIndex("s3"));
			    		            	String e3=cursor.getString(cursor.getColumnIndex("e3"));
			    		            	if((time_limit>=String2int(s3))&&(time_limit<=String2int(e3))){
			    							is_limit=true;
			    							break;
			    		            	}else{
			    		            		is_limit=false;
			    		            	}
			    		            }else{
			    		            	is_limit=false;
			    		            }
			    					if(is4.equals("true")){
			    		            	String s4=cursor.getString(cursor.getColumnIndex("s4"));
			    		            	String e4=cursor.getString(cursor.getColumnIndex("e4"));
			    		            	if((time_limit>=String2int(s4))&&(time_limit<=String2int(e4))){
			    							is_limit=true;
			    							break;
			    		            	}else{
			    		            		is_limit=false;
			    		            	}
			    		            }else{
			    		            	is_limit=false;
			    		            }
			    					if(is5.equals("true")){
			    		            	String s5=cursor.getString(cursor.getColumnIndex("s5"));
			    		            	String e5=cursor.getString(cursor.getColumnIndex("e5"));
			    		            	if((time_limit>=String2int(s5))&&(time_limit<=String2int(e5))){
			    							is_limit=true;
			    							break;
			    		            	}else{
			    		            		is_limit=false;
			    		            	}
			    		            }else{
			    		            	is_limit=false;
			    		            }
			    				}else{
			    					is_limit=false;
			    				}
			    				// The matched row has been handled, so later rows are not read.
			    				break;
			    			}else{
			    				isDisplay=false;
			    			}
			    		}while(cursor.moveToNext());
			    	}
			    	cursor.close();
			    	if(is_limit&&isDisplay){
			    		appName_dialog=getApplicationName(); 
	                		//记录处于限制时段的应用名
	                }
			    	// Openings are counted only for a chosen app outside its limit windows;
			    	// limited openings leave every counter untouched.
			    	if(isDisplay&&!is_limit){
	    				final Time t=new Time();	//android.text.format.Time
	    				t.setToNow();	//设置时间
	    				int week=t.weekDay;
	    				// Maps weekDay 0 to 6 onto 1 to 7 with Sunday as 7, matching the w1 to w7
	    				// columns; a Sunday writes into w7.
	    				if(week==0){	//星期日记为7
	    					week=7;
	    				}
		    			ContentValues value=new ContentValues();
		    			value.put("todayClick", (todayClick+1));
		    			value.put("monthClick",(monthClick+1));
		    			// Hour rollover: with stored hour 9, hourClick 4 and the clock now at 10,
		    			// hour becomes 10, hourClick restarts at 0 and then increments to 1.
		    			if(hour!=t.hour){
		    				value.put("hour", t.hour);
		    				hourClick=0;
		    			}
		    			hourClick++;
		    			value.put("hourClick", hourClick);
		    			// Matches on the display name from getApplicationName, or on the package
		    			// name when the label could not be found.
		    			db.update("app_choice", value, "name = ?", new String[]{appName});//内容值将替换相应行的旧值
		    			// The count including this opening, shown in the Toast and stored under
		    			// the weekday column.
		    			int number=todayClick+1;
		    			Toast.makeText(MainActivity.this, appName+"："+"今日第"+number+"次打开", Toast.LENGTH_SHORT).show();	
		    			ContentValues value1=new ContentValues();
		    			// Column names are built from the clock: at 14:xx the hour count goes to
		    			// t14, and on Wednesday the day's count goes to w3. If app_click has no
		    			// row with this name, the update changes nothing.
		    			value1.put(("t"+t.hour), hourClick);
		    			value1.put(("w"+week), number);
		    			db.update("app_click", value1, "name = ?", new String[]{appName});
			    	}
				}
				
				//每日更新：陪伴天数、通知并清零每日记录
				if(msg.what ==2){
					// Message 2 is the daily task; it clears ControlService.flag_save and shows
					// ControlService.mTime as the day count.
					ControlService.flag_save=false;
					tv_time.setText("掌控已陪伴您"+ControlService.mTime+"天");	//掌控的陪伴天数
					//通知设置
					SharedPreferences sp = getSharedPreferences("set", MODE_PRIVATE);
					String flag_notify = sp.getString("tz", "");
					// Setting "tz" equal to "true" suppresses this notification; any other value,
					// including a missing one, posts it.
					if(flag_notify.equals("true")){
						//$用户勿扰他频繁刷新
					}else{
						Notification notify = new Notification(R.drawable.ic_launcher,"掌控又陪伴您多一天啦", System.currentTimeMillis());
						// Notification id 1 is used by every notify and cancel in this activity,
						// so a new one replaces the previous one.
						notify.flags=Notification.FLAG_ONGOING_EVENT;	//将此通知放到通知栏的"Ongoing"即"正在运行"组中
						Intent intent=new Intent(MainActivity.this, MainActivity.class);
						PendingIntent pendingIntent=PendingIntent.getActivity(MainActivity.this, 0, intent, 0);
						notify.setLatestEventInfo(MainActivity.this, "掌控", "掌控已陪伴您"+ControlService.mTime+"天", pendingIntent);
						//声明通知
						notificationManager.notify(1, notify);
					}
					//清零今日与本小时计数
					ContentValues value=new ContentValues();
					value.put("todayClick", 0);
					value.put("hourClick", 0);
					// A null where-clause applies the reset to every app_choice row.
					db.update("app_choice", value, null, null);
					SharedPreferences pr=getSharedPreferences("flag", MODE_PRIVATE);
					String flag_click=pr.getString("flag_click", "");	//为true时循环记录
					// The hourly columns t0 to t23 are cleared only when the "flag_click"
					// preference is "true".
					if(flag_click.equals("true")){
						//清零每小时记录
						ContentValues value2=new ContentValues();
						for(int i=0;i<24;i++){
							value2.put(("t"+i), 0);
						}
						db.update("app_click", value2, null, null);
					}
					Time t=new Time();
					t.setToNow();
					// Trace: on a Monday with flag_week false it becomes true, and the block below
					// resets w1 to w7 and sets it false again when flag_click is "true". If
					// flag_click is not "true", it stays true until the next message 2, which sets
					// it false.
					if((t.weekDay==1)&&(flag_week==false)){	//0是星期日，1是星期一
						flag_week=true;
					}else{
						flag_week=false;
					}
					if((flag_click.equals("true"))&&(flag_week==true)){
						flag_week=false;
						ContentValues value2=new ContentValues();
						//清零每周记录
						for(int i=1;i<8;i++){
							value2.put(("w"+i), 0);
						}
						db.update("app_click", value2, null, null);
					}
				}
				
				//每月清零记录
				if(msg.what==3){
					// Message 3 resets the monthly count of every app_choice row.
					ContentValues value=new ContentValues();
					value.put("monthClick", 0);
					db.update("app_choice", value, null, null);
				}
				//Forcing finish
				if(msg.what==4){
					// Message 4 clears DialogActivity.flag_dialog, then reuses onBackPressed,
					// which goes to the home screen while the service runs and finishes the
					// activity otherwise.
					DialogActivity.flag_dialog=false;
					MainActivity.this.onBackPressed();
				}
				// The update codes are checked independently of codes 1 to 4; they come from
				// CheckVersionTask and the download thread.
				int what=msg.what;
				if(what==UPDATA_CLIENT){
					showUpdataDialog();
				}else if(what==GET_UNDATAINFO_ERROR) {
					Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
				}else if(what==SDCARD_NOMOUNTED) {
					Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
				}else if(what==DOWN_ERROR) {
					Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		button_service=(Button) findViewById(R.id.bt_server);
		button_service.setOnClickListener(this);
		button_use=(Button) findViewById(R.id.bt_use);
		button_use.setOnClickListener(this);
		button_choice=(Button) findViewById(R.id.bt_choice);
		button_choice.setOnClickListener(this);
		button_limit=(Button) findViewById(R.id.bt_limit);
		button_limit.setOnClickListener(this);
		button_monitor=(Button) findViewById(R.id.bt_monitor);
		button_monitor.setOnClickListener(this);
		button_set=(Button) findViewById(R.id.bt_set);
		button_set.setOnClickListener(this);
		button_about=(Button) findViewById(R.id.bt_about);
		button_about.setOnClickListener(this);
		//启动后注意后台服务状态
		if(isServiceRunning()){
			button_service.setText("关闭掌控服务");
		}else{
			button_service.setText("打开掌控服务");
		}
		//联网时检测服务器上的新版本
		if(isNetworkConnected(this)){
			try {
				localVersion=getVersionName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Thread(new CheckVersionTask()).start();
		}
	}
	
	// 重新运行时运行
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume because the service state can change while this screen is
		// hidden.
		if(isServiceRunning()){
			button_service.setText("关闭掌控服务");
		}else{
			button_service.setText("打开掌控服务");
		}
		//$初始化通知
		SharedPreferences sp_off = getSharedPreferences("set", MODE_PRIVATE);
		String flag_off = sp_off.getString("tz", "");
		// When "tz" is not "true", the notification with id 1 and every other notification from
		// this app are removed.
		if(flag_off.equals("true")){
			//$如果开着这个设置不要关
		}else{
			notificationManager.cancel(1);
			notificationManager.cancelAll();
		}
		//开机启动
		SharedPreferences share=getSharedPreferences("set", MODE_PRIVATE);
		String flag_kj=share.getString("kj", "");
		// "kj" acts as a one-shot request: it is written back to "false" with commit before the
		// service starts, so later resumes don't repeat the start, the Toast or the notification.
		if(flag_kj.equals("true")){
			SharedPreferences.Editor ed = getSharedPreferences("set", MODE_PRIVATE).edit();  
			ed.putString("kj", "false");  
		    ed.commit();
			button_service.setText("关闭掌控服务");
			Toast.makeText(MainActivity.this, "您已开启掌控后台服务", Toast.LENGTH_SHORT).show();
			Intent startIntent=new Intent(MainActivity.this,ControlService.class);
			startService(startIntent);
			//通知设置
			SharedPreferences sp = getSharedPreferences("set", MODE_PRIVATE);
			String flag_notify = sp.getString("tz", "");
			if(flag_notify.equals("true")){
				//$用户勿扰他频繁刷新
			}else{
				SharedPreferences pref1 = getSharedPreferences("app_time", MODE_PRIVATE);
				final int time1 = pref1.getInt("time", 0);
				Notification notify = new Notification(R.drawable.ic_launcher,"掌控已开启后台服务", System.currentTimeMillis());
				notify.flags=Notification.FLAG_ONGOING_EVENT;	//将此通知放到通知栏的"Ongoing"即"正在运行"组中
				Intent intent=new Intent(MainActivity.this, MainActivity.class);
				PendingIntent pendingIntent=PendingIntent.getActivity(MainActivity.this, 0, intent, 0);
				notify.setLatestEventInfo(MainActivity.this, "掌控", "掌控已陪伴您"+time1+"天", pendingIntent);
				notificationManager.notify(1, notify);
			}
			// After starting the service, leaves the screen through the same path as the back
			// button.
			this.onBackPressed();
		}
	}
		
	//服务运行时回到桌面而不销毁Activity，否则正常返回
	@Override
	public void onBackPressed(){
		// While the service runs, launches the home screen with a new-task intent instead of
		// finishing, and shows the ongoing notification; otherwise the default back behavior
		// finishes the activity.
		if(isServiceRunning()){
			Intent i=new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			showNotify();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key here and returns true so the event is consumed.
		// moveTaskToBack(false) moves the task only when this activity is the task's root.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isServiceRunning()){
				moveTaskToBack(false);//转入后台运行
				//显示notification通知
				showNotify();
			}else{
				finish();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);	//不处理，将事件继续传播
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	//处理菜单项点击
		// Exit sends the task to the background first, then either shows the notification or
		// finishes, depending on the service state.
		if(item.getItemId()==R.id.action_exit){//退出
			moveTaskToBack(false);
			if (isServiceRunning()) {
				//显示notification通知
				showNotify();
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts the ongoing notification with id 1, carrying the day count from "app_time" and opening
	 * this activity when tapped, unless "tz" is "true".
	 */
	private void showNotify() {
		SharedPreferences sp = getSharedPreferences("set", MODE_PRIVATE);
		String flag_notify = sp.getString("tz", "");
		if(flag_notify.equals("true")){
			//$用户勿扰他频繁刷新
		}else{
			SharedPreferences pref = getSharedPreferences("app_time", MODE_PRIVATE);
			int time = pref.getInt("time", 0);
			Notification notify = new Notification();
			notify.icon = R.drawable.ic_launcher;
			notify.flags=Notification.FLAG_ONGOING_EVENT;	//将此通知放到通知栏的"Ongoing"即"正在运行"组中
			Intent intent_stopapp=new Intent(this,MainActivity.class);
			PendingIntent pendingIntent_stopapp=PendingIntent.getActivity(this, 0, intent_stopapp, 0);
			notify.setLatestEventInfo(this, "掌控", "掌控已陪伴您"+time+"天", pendingIntent_stopapp);
			notificationManager.notify(1, notify);
		}
	}

	//进入各个activity
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_about:
			Intent intent_about=new Intent(MainActivity.this,AboutActivity.class);
			startActivity(intent_about);
			break;
		case R.id.bt_server:
			// AlertDialog.show does not block, so right after showing the dialog the service still
			// runs and the start branch below is skipped; it stops only when the user confirms.
			if(isServiceRunning()){
				final AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setTitle("掌控提示您：");
				dialog.setMessage("是否关闭掌控服务？");
				dialog.setCancelable(true);//可取消
				//确定：即关闭掌控服务
				dialog.setPositiveButton("确定",	//给button设置text
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								button_service.setText("打开掌控服务");
								Intent stopIntent = new Intent(MainActivity.this,
										ControlService.class);
								stopService(stopIntent);
							}
						});
				//取消
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				dialog.show();
			}
				//开启掌控ControlService监听
			if(!isServiceRunning()){
				button_service.setText("关闭掌控服务");
				Toast.makeText(MainActivity.this, "您已开启掌控后台服务", Toast.LENGTH_SHORT).show();
				Intent startIntent=new Intent(MainActivity.this,ControlService.class);
				startService(startIntent);
			}
			break;
		case R.id.bt_use:	//使用情况
			Intent intent_use=new Intent(MainActivity.this,UseActivity.class);
			startActivity(intent_use);
			break;
		case R.id.bt_choice:	//运用选择
			Intent intent_choice=new Intent(MainActivity.this,ChoiceActivity.class);
			startActivity(intent_choice);
			break;
		case R.id.bt_limit:	//运用限制
			Intent intent_limit=new Intent(MainActivity.this,LimitActivity.class);
			startActivity(intent_limit);
			break;
		case R.id.bt_monitor:	//解锁监测
			Intent intent_monitor=new Intent(MainActivity.this,UnlockActivity.class);
			startActivity(intent_monitor);
			break;
		case R.id.bt_set:	//更多设置
			Intent intent_set=new Intent(MainActivity.this,SetActivity.class);
			startActivity(intent_set);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: "07:30" splits into "07" and "30", giving 730. A string without a colon throws
	 * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	private int String2int(String str){	//把"时:分"转成 时*100+分，用于时段匹配
		int hour_set,minute_set;
		String[]time_set=str.split("\\:");
		hour_set=Integer.valueOf(time_set[0]);
		minute_set=Integer.valueOf(time_set[1]);
		return hour_set*100+minute_set;
	}
	
	/**
	 * Looks up the label of ControlService.packName. When the package is not installed it returns
	 * the package name itself, which then serves as the row name in the database.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					ControlService.packName, 0);	//获取应用信息
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return ControlService.packName;	//已卸载等无应用信息时用包名
		}
		return (String) packageManager	//应用名
				.getApplicationLabel(applicationInfo);
	}
	
	/**
	 * 用来判断ControlService是否运行.
	 * @return true 在运行 false 不在运行
	 */
	private boolean isServiceRunning() {
		boolean isRunning = false;
		ActivityManager activityManager 
		= (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a match on the fully qualified class
		// name means ControlService is running, and an empty list returns false at once.
		List<ActivityManager.RunningServiceInfo> serviceList 
		= activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		//该service包名+类名
		for (int i = 0; i < serviceList.size(); i++) {
			if ((serviceList.get(i).service.getClassName().equals("com.quarenex.control.ControlService") == true)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
		
	//获取当前版本号，string
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}
	
	/**
	 * Reached only through UPDATA_CLIENT, which CheckVersionTask sends after assigning info, so
	 * the description is available here.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(info.getDescription());
		//当点确定按钮时从服务器上下载新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * 从服务器中下载APK
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;    //进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		// Without mounted external storage no download starts; the SD-card error Toast goes
		// through the Handler.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Message msg=new Message();
			msg.what=SDCARD_NOMOUNTED;
			handler.sendMessage(msg);
		}else{
			pd.show();
			// The download runs off the UI thread. Any exception, including a failed install
			// check, dismisses the progress dialog and posts DOWN_ERROR.
			new Thread(){
				@Override
				public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
					// A one-second pause between download and install.
					sleep(1000);
					installApk(file);
					pd.dismiss(); //结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				}
			}.start();
		}
	}
	
	//安装apk
	protected void installApk(File file) {
    	// A file that fails the package-name and signature check is not offered to the installer;
    	// the user sees the download error Toast.
    	if(!isSignedLikeThisApp(file)){
    		Message msg = new Message();
    		msg.what = DOWN_ERROR;
    		handler.sendMessage(msg);
    		return;
    	}
    	Intent intent = new Intent();
    	//执行动作
    	intent.setAction(Intent.ACTION_VIEW);
    	//执行的数据类型
    	intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
    	startActivity(intent);
    }
	
	//下载的apk须与本应用包名相同且签名一致
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		// Parses the downloaded archive with its signatures. A null result means it could not be
		// read, and it is rejected along with a signature-less archive or a different package
		// name.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compares signatures as sets, ignoring order: installed {A} against archive {A}
			// passes, but against {A, B} it fails.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
     * 检测网络是否连接
     * 
     * @param context
     * @return
     */
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network counts as disconnected; otherwise the active
        // network's isAvailable decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
	
	/**
	 * 检测服务器的版本信息
	 *
	 */
	public class CheckVersionTask implements Runnable{
		
		@Override
		public void run() {
			try {
				//从资源文件获取服务器地址
				String path = getResources().getString(R.string.url_server);
				//包装成url的对象
				URL url =new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connecting gives up after 5000 ms; the resulting exception ends up in the catch
				// below.
				conn.setConnectTimeout(5000);
				try {
					InputStream is =conn.getInputStream();
					info =UpdataInfoParser.getUpdataInfo(is);
					is.close();
				} finally {
					// The connection is released even when reading or parsing throws.
					conn.disconnect();
				}
				// The versions are compared as exact strings, so any difference, not only a newer
				// server version, leads to the update prompt.
				if(info.getVersion().equals(localVersion)){
					Message msg=new Message();
					msg.what=UPDATA_NONEED;
					handler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.what=UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
}
