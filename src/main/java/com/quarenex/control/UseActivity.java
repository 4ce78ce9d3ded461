/*
 * Lists the installed apps the user has marked as chosen, ordered by today's click count from
 * highest to lowest. setListView matches each installed package's label against the app_choice
 * rows and builds one display map per match. It records each map's list position together with its
 * todayClick, sorts those pairs by count, and rebuilds the list in that order. The sorted list is
 * stored in list_app so a tapped position maps back to the right app, whose label is passed to
 * ChartActivity. The share button screenshots the screen and opens a share dialog.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UseActivity extends Activity 
{
	/**
	 * Assigned inside setListView, so onCreate can only attach the listener after that call.
	 */
	private ListView listView;
	/**
	 * Holds the sorted items in the adapter's order, so a click position indexes the matching app.
	 */
	private List<Map<String, Object>> list_app;
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use);
		
		list_app = new ArrayList<Map<String,Object>>();
		// Must run before setOnItemClickListener, because listView is still null until this call
		// assigns it.
		setListView();//设置可用应用列表控件
		
		//设置item监听器
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				//获取点击的item对应得app名字
				String app_name = list_app.get(position).get("title").toString();				
				//意图实现下一个界面跳转
				Intent intent = new Intent(UseActivity.this,ChartActivity.class);
				// Passes the app's display label, not its package name.
				intent.putExtra("name", app_name);
				startActivity(intent);
			}
		});
		
		//返回按钮
		ImageButton bt_back = (ImageButton)findViewById(R.id.use_back);
		bt_back.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				finish();				
			}
		});
		//分享按钮
		ImageButton bt_share = (ImageButton)findViewById(R.id.use_share);
		bt_share.setOnClickListener(new OnClickListener()
		{	
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v)
			{
				// Same path that showShare attaches, so the two strings must stay identical.
				File file = new File("/data/data/com.quarenex.control/photo/tu.png");
				ScreenShot.shoot(UseActivity.this,file);
				Toast.makeText(UseActivity.this, "已将当前屏幕截图", Toast.LENGTH_SHORT).show();
				showShare();		
			}
		});
	}
	
	//分享
	@SuppressLint("SdCardPath")
	private void showShare() 
	{
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle("掌控客户端");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://shouji.baidu.com/software/item?docid=7534935");

		// text是分享文本
		oks.setText("这是我的掌控应用排行榜，我们一起来PK一下吧！");
		// imagePath是图片的本地路径
		oks.setImagePath("/data/data/com.quarenex.control/photo/tu.png");
		// url是分享的链接
		oks.setUrl("http://apk.91.com/Soft/Android/com.quarenex.control.html");

		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://apk.hiapk.com/appinfo/com.quarenex.control");

		// 启动分享GUI
		oks.show(this);		
	}
	
	//设置可用应用列表控件
	private void setListView()
	{
		MyDatabaseHelper dbHelper = MainActivity.dbHelper;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		Cursor cursor = db.query("app_choice", null, null, null, null, null, null);
		
		listView = (ListView)findViewById(R.id.lv_use);	
		//获取installed的PackageManager
		PackageManager pm = UseActivity.this.getPackageManager();
		//获取安装的app
		List<PackageInfo> packs = pm.getInstalledPackages(0);	
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int i = 0;
		Map<String, Integer> tempMap=new TreeMap<String, Integer>();
		
		// For each installed package, rescans every cursor row. If a package matches several rows,
		// the same map is added, and overwritten, once per match.
		for(PackageInfo pi:packs)
		{
			
			// A new map is made for every package; maps with no matching row are simply dropped.
			map = new HashMap<String,Object>();
			//获取app的名字
			String title = pi.applicationInfo.loadLabel(pm).toString();
			
			if(cursor.moveToFirst())
			{
				do
				{
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String isChoice = cursor.getString(cursor.getColumnIndex("isChoice"));
					int todayClick = cursor.getInt(cursor.getColumnIndex("todayClick"));
					int monthClick = cursor.getInt(cursor.getColumnIndex("monthClick"));			
					
					// Matches on the display label, so two installed apps sharing one label both
					// match the same row.
					if(name.equals(title) && isChoice.equals("true"))
					{						
						map.put("image", pi.applicationInfo.loadIcon(pm));//图像
						map.put("title", title);//app名字
						map.put("todayClick", todayClick);//今日点击
						map.put("monthClick", monthClick);//本月点击
						// The key is the item's index in listItems as a string, so the index can
						// be parsed back later. The keys are unique, so no count is overwritten.
						tempMap.put(i+"",todayClick);
						i++;
						listItems.add(map);
					}					
				}while(cursor.moveToNext());
			}
		}		
		cursor.close();				
		
		//拿到每个被选择了的应用的点击量，并排序，得到一个list
		List<Map.Entry<String,Integer>> infoIds =
				new ArrayList<Map.Entry<String,Integer>>(tempMap.entrySet());
		
		//排序（降序）
		Collections.sort(infoIds,new Comparator<Map.Entry<String, Integer>>()
		{
			@Override
			public int compare(Map.Entry<String, Integer> o1,
					Map.Entry<String, Integer> o2) 
			{
				//根据value的值排序  
				return (o2.getValue()-o1.getValue());
			}
			
		});
		
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		for(int j=0;j<infoIds.size();j++)
		{
			String id = infoIds.get(j).getKey();
			// Turns the sorted key back into the position of the item in listItems.
			int keyNumber = Integer.parseInt(id);
			listItems2.add(listItems.get(keyNumber));
		}		
		
		//传递给成员变量，使得跳转后可以获取相应的app名字
		list_app = listItems2;
		
		//设置自定义的adpter
		MyAdapter adpter = new MyAdapter(UseActivity.this, listItems2, R.layout.use_items
				,new String[]{"title","image","todayClick","monthClick"},
				new int[]{R.id.tv_use,R.id.iv_use,R.id.tv_today,R.id.tv_month});
		// The adapter binds the keys title, image, todayClick and monthClick to the four views of
		// each row, in the same order.
		listView.setAdapter(adpter);
	}
}
