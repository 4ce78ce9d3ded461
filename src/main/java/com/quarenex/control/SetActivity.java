/*
 * Backs the settings screen: a back button, a notification-bar switch saved as the "tz" string in
 * the private "set" preferences, a button that only shows a toast, and a link to the help screen.
 * It also carries an update flow. CheckVersionTask runs off the main thread, fetches the update
 * info from the URL in the url_server resource, and posts a result code to handler. handler shows
 * a toast or, when the versions differ, the upgrade dialog, whose confirm button starts
 * downLoadApk. The download thread checks the APK's package name and signature before handing it
 * to the system installer.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/****
 * 设置界面，更新一些服务和提醒的设置
 * 包括通知栏开关和帮助
 * **/
public class SetActivity extends Activity {
	/*更新类的变量*/
	private static final int UPDATA_NONEED = 0;  //不用更新
	/**
	 * These are the msg.what codes that handler switches on, so each must stay distinct; the
	 * switch picks the toast or dialog by value alone.
	 */
	private static final int UPDATA_CLIENT = 1;  //更新
	private static final int GET_UNDATAINFO_ERROR = 2;  //获取更新信息失败
	private static final int SDCARD_NOMOUNTED = 3;  //SD卡不可用
	private static final int DOWN_ERROR = 4;   //下载失败
	
	/**
	 * Written by CheckVersionTask on its worker thread and read later by showUpdataDialog and the
	 * download thread; null until a check has parsed the server's reply.
	 */
	private UpdataInfo info;
	private String localVersion;   //本地版本号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		
		/*返回按钮*/
		ImageButton bt_back = (ImageButton) findViewById(R.id.set_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();//返回
			}
		});
		
		final ImageView iv1 = (ImageView) findViewById(R.id.iv_set1);
		iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored as a string, not a boolean: "true" means the notification bar is off, and
				// any other value, including the empty default before anything is saved, means on.
				SharedPreferences sp = SetActivity.this.getSharedPreferences("set", Context.MODE_PRIVATE);
				String tz = sp.getString("tz", "");
				
				// Flips the state: an "on" switch (anything but "true") turns off and is saved as
				// "true", and an "off" switch turns on and is saved as "false".
				if(!tz.equals("true"))
				{
					//需要关闭
					iv1.setImageResource(R.drawable.off);
					SharedPreferences.Editor ed = SetActivity.this.getSharedPreferences("set", Context.MODE_PRIVATE).edit();
					ed.putString("tz", "true");
					ed.commit();
				}
				else 
				{
					//需要启动
					iv1.setImageResource(R.drawable.on);
					SharedPreferences.Editor ed = SetActivity.this.getSharedPreferences("set", Context.MODE_PRIVATE).edit();
					ed.putString("tz", "false");
					ed.commit();
					// Turning it on only saves the flag; if ControlService is not running, the bar
					// cannot appear yet, so the user is told it shows on the next start.
					if(!isServiceRunning())
					{
						Toast.makeText(SetActivity.this, "通知栏将在下次开启服务时显示", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		
		
		//设置开关的初始状态
		SharedPreferences sp = SetActivity.this.getSharedPreferences("set", Context.MODE_PRIVATE);
		String tz = sp.getString("tz", "");
		// Uses the same mapping as the click handler, so a fresh install with no saved value shows
		// the switch as on.
		if(!tz.equals("true"))
		{
			//开启状态
			iv1.setImageResource(R.drawable.on);
		}
		else 
		{
			iv1.setImageResource(R.drawable.off); 
		}
		
		Button bt1 = (Button) findViewById(R.id.bt_set1);
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(SetActivity.this, "该功能暂不可用", Toast.LENGTH_SHORT).show();
			}
		});
		
		Button bt2 = (Button) findViewById(R.id.bt_set2);
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * 判断服务是否开启
	 * @return
	 */
	private boolean isServiceRunning() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);     
		// Integer.MAX_VALUE asks for every running service, so the loop sees the full list before
		// it returns false.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);    
		for(ActivityManager.RunningServiceInfo si : services) {
			// Matches the fully qualified class name exactly, so renaming or moving ControlService
			// means changing this string too.
			if("com.quarenex.control.ControlService".equals(si.service.getClassName())) {         
				return true;                          
			}         
		}    
		return false; 	
	}
	
	/*更新功能实现*/
	
	/*
	 * 返回当前程序版本名称
	 */
	private String getVersionName() throws Exception
	{
		//getPackageName()获取到当前的包名
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
	

	/**
	 * Does blocking network work, so run must go to a background thread. Its only outputs are the
	 * info and localVersion fields and one message posted to handler.
	 */
	public class CheckVersionTask implements Runnable
	{
		public void run()
		{
			try
			{
				localVersion = getVersionName();
				String path = getResources().getString(R.string.url_server);
				
				URL url = new URL(path);
				 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				 
				// 5000 ms limits only the connection attempt.
				conn.setConnectTimeout(5000);
				 
				try
				{
					InputStream is = conn.getInputStream();
	           
					info = UpdataInfoParser.getUpdataInfo(is);
					is.close();
				}
				finally
				{
					// The finally block disconnects even when reading or parsing throws; that
					// exception still reaches the outer catch and becomes GET_UNDATAINFO_ERROR.
					conn.disconnect();
				}
				
				// Plain string equality decides: any difference, such as local "1.2" against
				// server "1.3", or "1.0" against "1.0.0", leads to UPDATA_CLIENT.
				if(info.getVersion().equals(localVersion))
				{
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				}
				else 
				{
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
	   @SuppressLint("HandlerLeak")
	   public void handleMessage(Message msg)
	   {
		   super.handleMessage(msg);
		   switch (msg.what)
		   {
		   case UPDATA_NONEED:
			   Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
			   break;
			   
		   case UPDATA_CLIENT:
			   //对话框通知用户升级程序
			   showUpdataDialog();
			   break;
			   
		   case GET_UNDATAINFO_ERROR:
			   //服务器连接失败
			   Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
			   break;
			   
		   case SDCARD_NOMOUNTED:
			   //SD卡不可用			   
			   Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
			   break;
			   
		   case DOWN_ERROR:
			   //下载失败
			   Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
			   break;
		   }
	   }
	};
	
	/*
	 * 弹出对话框通知用户更新程序
	 * 弹出对话框的步骤
	 * 1.创建alertDialog的Builder
	 * 2.要对话框添加必要的内容
	 * 3.调用Show的方法显示对话框
	 */
	protected void showUpdataDialog()
	{
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		// Needs info from a successful check; the dialog text comes straight from the server's
		// description.
		builer.setMessage(info.getDescription());
		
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

	/*
	 * 从服务器下载APK的方法
	 * 1.在主线程中完成，首先更新对话框
	 * 2.去启动新的线程进行下载
	 * 3.出错时通过Handler通知主线程
	 */
	protected  void downLoadApk()
	{
		final ProgressDialog pd;
		
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		
		// Only checks that external storage is mounted. If it is not, the progress dialog is never
		// shown and SDCARD_NOMOUNTED is reported.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{				   
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			handler.sendMessage(msg);
		}
		else
		{
			pd.show();
			new Thread()
			{
				public void run()
				{
					try
					{
						// Passing pd lets the download routine drive the progress dialog.
						File file = DownLoadManager.getFileFromServer(info.getUrl(),pd);
						sleep(1000);
						// A file that fails the check is deleted and reported as a download error
						// instead of being installed.
						if(hasSameSignature(file))
						{
							installApk(file);
						}
						else
						{
							file.delete();
							Message msg = new Message();
							msg.what = DOWN_ERROR;
							handler.sendMessage(msg);
						}
						pd.dismiss();
					}
					catch (Exception e)
					{
						// Any exception from the download, the sleep or the check closes the
						// dialog and shows up as DOWN_ERROR.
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
		
	/*检查下载的APK与当前程序包名和签名一致*/
	private boolean hasSameSignature(File file)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects the archive if it cannot be parsed, has no signatures, or declares a package
		// name other than this app's.
		if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
			return false;
		try
		{
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order; if the app's own
			// signatures are missing, that also counts as a mismatch.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/*安装下载好的APK*/
	protected void installApk(File file) 
	{	
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行动作的数据
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
