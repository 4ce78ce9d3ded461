/*
 * Shows the phone's unlock counts as two charts: a line chart of per-hour counts and a bar chart
 * of per-weekday counts. onCreate scans the app_click table for the row named "unlock" and copies
 * its columns t0..t23 into day_value and w1..w7 into week_value. It then picks today's weekday
 * count into unlockNumber, which titles the hourly chart and later fills the share text.
 * DrawDayChart and DrawWeekChart each build their own AChartEngine dataset and renderer and add
 * the finished view to one of two layouts. The share button saves a screenshot to a fixed path and
 * opens a ShareSDK share dialog that attaches that same file.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class UnlockActivity extends Activity
{
	/**
	 * Hourly unlock counts: index i holds column "t"+i of the unlock row, and all 24 stay zero
	 * when no such row exists.
	 */
	double[] day_value = new double[24];
	/**
	 * Weekday unlock counts: index 0 holds column w1 through index 6 holding w7.
	 */
	double[] week_value = new double[7];

	/**
	 * Today's weekday count, set in onCreate and used by showShare; it is 0 until onCreate has
	 * read the table.
	 */
	private int unlockNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);				
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chart);
		
		//返回按钮
		ImageButton bt_back = (ImageButton)findViewById(R.id.chart_back);
		bt_back.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				finish();			
			}
		});
		//分享按钮
		ImageButton bt_share = (ImageButton)findViewById(R.id.chart_share);
		bt_share.setOnClickListener(new OnClickListener()
		{	
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v)
			{
				// showShare reads this exact path as the image to attach, so the two strings must
				// stay identical.
				File file = new File("/data/data/com.quarenex.control/photo/tu.png");
				ScreenShot.shoot(UnlockActivity.this,file);
				Toast.makeText(UnlockActivity.this, "已将当前屏幕截图", Toast.LENGTH_SHORT).show();
				// Runs after the screenshot call so the share dialog attaches the file that shoot
				// was given.
				showShare();	
			}
		});
	
		TextView tv = (TextView)findViewById(R.id.tv_choice);
		tv.setText("解锁统计视图");
		
		LinearLayout barchart = (LinearLayout)findViewById(R.id.ll_day);
		LinearLayout barchart2 = (LinearLayout)findViewById(R.id.ll_week);
		
		// Depends on MainActivity having created its static helper before this screen opens.
		MyDatabaseHelper dbHelper = MainActivity.dbHelper;
		SQLiteDatabase db = dbHelper.getWritableDatabase();		
		
		//从数据库中获取当天和一周的解锁数据
		Cursor cursor = db.query("app_click", null, null, null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if(name.equals("unlock"))
				{
					for(int i = 0;i < 24;i++)
					{
						int t = cursor.getInt(cursor.getColumnIndex("t"+i));
						day_value[i] = t;
					}
					for(int i = 0;i < 7;i++)
					{
						int w = cursor.getInt(cursor.getColumnIndex("w"+(i+1)));
						week_value[i] = w;
					}
					break;
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		Time t = new Time();
		t.setToNow();
		
		int week;
		// Time.weekDay runs from 0 for Sunday to 6 for Saturday. Mapping Sunday to 7 gives the
		// range 1..7, so week-1 lines up with w1..w7. For example, Wednesday has weekDay 3, so
		// week is 3 and the count comes from week_value[2], which is column w3.
		if(t.weekDay == 0)
			week = 7;
		else
			week = t.weekDay;
		
		unlockNumber = (int)week_value[week-1];
		//调用统计图函数    控件          标题                   几列数据  每列值
		DrawDayChart(this,barchart,"日解锁量:"+unlockNumber, 24, day_value);
		// The size arguments must not exceed the x arrays inside each drawing method, which hold
		// 24 and 7 values.
		DrawWeekChart(this,barchart2,"周解锁量", 7, week_value);
	}
	
	//分享
	@SuppressLint("SdCardPath")
	private void showShare() 
	{
		// Initialises ShareSDK on every press, then fills in the title, a text that includes
		// unlockNumber, and the screenshot path before showing the dialog.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle("掌控客户端");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://shouji.baidu.com/software/item?docid=7534935");

		// text是分享文本
		oks.setText("今天我的手机已经解锁" + unlockNumber + "次了，快来和我一起掌控吧！");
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
	
	//绘制日视图  chart：图表所在布局  chartName：图表标题  size：数组大小  dayY：数组值
	public void DrawDayChart(Context context,LinearLayout chart,String chartName,int size,double[] dayY)
	{
		// Hour k is plotted at k+0.5, the middle of its hour slot. So k=0 lands at 0.5 and k=23 at
		// 23.5.
		double[] dayX = { 0.5, 1.5, 2.5, 3.5, 4.5, 5.5, 6.5, 7.5,
				8.5, 9.5, 10.5, 11.5, 12.5, 13.5, 14.5, 15.5,
				16.5, 17.5, 18.5, 19.5, 20.5, 21.5, 22.5, 23.5};
		
		//绘制曲线的渲染器
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		//显示多个数据
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();		
		//为数据添加渲染器
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		
		//每一个序列代表一个数据
		XYSeries xys = new XYSeries("点击量");		
		//添加数据点  依次添加
		for(int k = 0; k < size; k++)
		{
			// dayX and dayY share the index k, so size must not exceed the length of either array.
			double x = dayX[k];
			double y = dayY[k];
			xys.add(x, y);
		}		
		//将序列添加到数据中
		dataset.addSeries(xys);
		
		//设置渲染器的颜色
		xyRenderer.setColor(Color.YELLOW);
		//设置点的风格
		xyRenderer.setPointStyle(PointStyle.CIRCLE);
		//设置点的宽度（像素）
		xyRenderer.setPointStrokeWidth(DisplayUtil.dip2px(context, 5));
		//设置曲线的宽度（像素）
		xyRenderer.setLineWidth(DisplayUtil.dip2px(context, 3));
		
		//将显示风格的渲染器添加到显示风格的渲染器
		renderer.addSeriesRenderer(xyRenderer);
		
		//设置标题
		renderer.setChartTitle(chartName);		
		//设置标题的字体大小
		renderer.setChartTitleTextSize(DisplayUtil.sp2px(context, 13));
		
		//设置x轴为小时
		renderer.setXTitle("时间（时）");		
		//设置x轴的标题的字体大小
		renderer.setAxisTitleTextSize(DisplayUtil.sp2px(context, 13));
		
		//设置y轴标记向右偏移
		renderer.setYLabelsPadding(DisplayUtil.dip2px(context, 2));
		//设置标签的字体大小
		renderer.setLabelsTextSize(DisplayUtil.sp2px(context, 10));
		//设置y轴的衬线和刻度线对齐变成中心对齐
		renderer.setYLabelsAlign(Align.CENTER);		
		//Y轴右对齐
		renderer.setYLabelsAlign(Align.RIGHT);
		
		//X轴 Y轴刻度数量
		renderer.setXLabels(14);
		renderer.setYLabels(10);
		
		//设置最大可显示
		renderer.setXAxisMax(22);
		// The first view shows only hours 8 to 22; the user can pan across 0–24 to see the rest.
		renderer.setXAxisMin(8);
		// The y range starts at 0–20, so counts above 20 stay off screen until the user pans or
		// zooms, up to the 5000 limit.
		renderer.setYAxisMax(20);
		renderer.setYAxisMin(0);
		//设置视图模式（可以拉动或缩放）
		//设置X轴Y轴的可拉动范围
		renderer.setPanLimits(new double[] { 0, 24, 0, 5000 });//拉动
		//设置缩放范围
		renderer.setZoomLimits(new double[] { 0, 24, 0, 5000 });//缩放
		
		//设置坐标轴颜色
		renderer.setAxesColor(Color.RED);
		//设置边的颜色
		renderer.setMarginsColor(Color.GRAY);
		//设置背景颜色
		renderer.setBackgroundColor(Color.GRAY);
		//应用背景颜色
		renderer.setApplyBackgroundColor(true);
		//设置边的高宽度
		renderer.setMargins(new int[]{DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 35), DisplayUtil.dip2px(context, 23), 0});//上 左 下 右
		//不显示图例
		renderer.setShowLegend(false);
		//设置是否显示网格（x 和 y轴的网格）
		renderer.setShowGrid(true);		
		//设置网格颜色
		renderer.setGridColor(Color.WHITE);
		//设置缩放按钮可见
		renderer.setZoomButtonsVisible(true);
		
		// Builds the view with this activity rather than the context parameter.
		GraphicalView mChartView = ChartFactory.getLineChartView(this,dataset,renderer);
		// Appends the chart as a child that fills the layout; calling the method again would add a
		// second chart.
		chart.addView(mChartView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
	//绘制周视图
	public void DrawWeekChart(Context context,LinearLayout barchart,String appName,int size,double[] dayY)
	{
		// The x values 1..7 match the weekday columns w1..w7.
		double[] dayX = { 1, 2, 3, 4, 5, 6, 7 };//x轴数据
		//绘制曲线的渲染器
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		//显示多个数据
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();		
		//为数据添加渲染器
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		
		//每一个序列代表一个数据
		XYSeries xys = new XYSeries("点击量");		
		//添加数据点  依次添加
		for(int k=0;k<size;k++)
		{
			// The same index k reads both arrays, so size must not exceed seven.
			double x = dayX[k];
			double y = dayY[k];
			xys.add(x, y);
		}			
		//将序列添加到数据中
		dataset.addSeries(xys);
		
		//设置渲染器的颜色
		xyRenderer.setColor(Color.CYAN);
		//设置点的风格
		xyRenderer.setPointStyle(PointStyle.CIRCLE);
		//设置点的宽度
		xyRenderer.setPointStrokeWidth(DisplayUtil.dip2px(context, 5));
		//设置曲线的宽度
		xyRenderer.setLineWidth(DisplayUtil.dip2px(context, 3));
		
		//将显示风格的渲染器添加到显示风格的渲染器
		renderer.addSeriesRenderer(xyRenderer);

		//设置标题
		renderer.setChartTitle(appName);
		//设置标题的字体大小
		renderer.setChartTitleTextSize(DisplayUtil.sp2px(context, 13));
		
		//设置x轴为星期
		renderer.setXTitle("星期（周）");
		//设置x轴的标题的字体大小
		renderer.setAxisTitleTextSize(DisplayUtil.sp2px(context, 13));
		
		//设置y轴标记向右偏移
		renderer.setYLabelsPadding(DisplayUtil.dip2px(context, 2));
		//设置标签的字体大小
		renderer.setLabelsTextSize(DisplayUtil.sp2px(context, 10));
		//设置y轴的衬线和刻度线对齐变成中心对齐
		renderer.setYLabelsAlign(Align.CENTER);
		//Y轴右对齐
		renderer.setYLabelsAlign(Align.RIGHT);		
		
		//X轴 Y轴刻度数量
		renderer.setXLabels(7);
		renderer.setYLabels(10);
				
		//设置最大可显示
		renderer.setXAxisMax(7.5);
		// The range 0.5–7.5 leaves half a unit on each side of 1..7, so the outer bars stay inside
		// the view.
		renderer.setXAxisMin(0.5);
		// The y range starts at 0–100, and the user can pan or zoom up to 50000.
		renderer.setYAxisMax(100);
		renderer.setYAxisMin(0);
		//设置视图模式（可以拉动或缩放）
		//设置X轴Y轴的可拉动范围
		renderer.setPanLimits(new double[] { 0, 7.5, 0, 50000 });
		//设置缩放范围
		renderer.setZoomLimits(new double[] { 0, 7.5, 0, 50000 });
		
		//设置坐标轴颜色
		renderer.setAxesColor(Color.RED);
		//设置边的颜色
		renderer.setMarginsColor(Color.GRAY);
		//设置背景颜色
		renderer.setBackgroundColor(Color.GRAY);
		//应用背景颜色
		renderer.setApplyBackgroundColor(true);
		//设置边的高宽度
		renderer.setMargins(new int[]{DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 35), DisplayUtil.dip2px(context, 23), 0});//上 左 下 右
		//不显示图例
		renderer.setShowLegend(false);
		//设置是否显示网格（x 和 y轴的网格）
		renderer.setShowGrid(true);
		//设置网格颜色
		renderer.setGridColor(Color.WHITE);
		//设置缩放按钮可见
		renderer.setZoomButtonsVisible(true);
		//设置条形间距
		renderer.setBarSpacing(1);
		
		// Unlike the hourly line chart, the weekday data is drawn as a bar chart.
		GraphicalView mChartView = ChartFactory.getBarChartView(this, dataset, renderer, Type.DEFAULT);
		barchart.addView(mChartView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
}
