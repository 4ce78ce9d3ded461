/*
 * Runs a background polling loop that watches the foreground app and the calendar date and reports
 * changes to MainActivity through its static handler. Each pass, about every 100 ms, compares the
 * date stored in the "app_time" preferences with now and checks the top task's package against the
 * previous one. It also launches DialogActivity when MainActivity's is_limit and isDisplay flags
 * are both set. The loop runs until onDestroy clears flag_thread.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

public class ControlService extends Service {
	public static String packName;  //现在应用的包名
	private String name = "";  			//上一个应用的包名
	public static int mTime = 0;
	public static Boolean flag_save;
	public static Boolean flag_week;
	/**
	 * volatile so the worker thread sees the false written by onDestroy and leaves its loop.
	 */
	private volatile Boolean flag_thread = true;
	private Thread thread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Time t = new Time();	//初始化时间类
		final SharedPreferences pref = getSharedPreferences("app_time", MODE_PRIVATE);
		final SharedPreferences.Editor editor = getSharedPreferences("app_time", MODE_PRIVATE).edit();
		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(flag_thread){
					int year = pref.getInt("year",0);	//记录上次监控的应用时间
					int month = pref.getInt("month",0);
					int day = pref.getInt("day",0);
					int time = pref.getInt("time",0);
					t.setToNow();						//用系统当前时间初始化
					// Time.month is 0-based, hence +1 both when comparing and when storing. On the
					// first run the stored values default to 0, so this branch is taken and time
					// becomes 1.
					if (year != t.year || month != t.month+1 || day != t.monthDay){//日期变化时更新记录
						editor.putInt("year",t.year);
						editor.putInt("month",t.month+1);
						editor.putInt("day",t.monthDay);
						// time goes up by one per date change the loop sees, not per calendar day
						// elapsed: several days with the service stopped still add only 1.
						editor.putInt("time",time+1);
						editor.commit();//保存时间
						Message message = new Message();
						message.what = 2;
						mTime = time+1;
						MainActivity.handler.sendMessage(message); //往handler发送更新图标消息
						if(month != t.month+1){
							Message mess = new Message();
							mess.what = 3;
							MainActivity.handler.sendMessage(mess); //往handler发送每月一次数清零的消息
						}
					}
					if(DialogActivity.flag_dialog){
						Message mess = new Message();
						mess.what = 4;
						MainActivity.handler.sendMessage(mess);
					}
					name = packName;
					// name holds the previous pass's package, so message 1 is sent once per
					// switch, and also on the first pass, when packName starts out null.
					packName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
					if (!packName.equals(name) ) {	//判断上一个应用和这一个应用是否一致
						Message message = new Message();
						message.what = 1;
						MainActivity.handler.sendMessage(message); //往handler发送点击次数加一的消息
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(MainActivity.is_limit && MainActivity.isDisplay){
						Intent intent_dialog = new Intent(getApplicationContext(),DialogActivity.class);// 检测到要限制的应用启动dialog
						// Starting an activity from a service context needs
						// FLAG_ACTIVITY_NEW_TASK.
						intent_dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(intent_dialog);
					}
				}
			}
		});
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop tests the flag only at the top of each pass, so the thread may finish its
		// current pass after this returns.
		flag_thread = false;
		Toast.makeText(this, "您已关闭掌控后台服务", Toast.LENGTH_SHORT).show();
	}
}
