/*
 * Shows two click-count charts for the app named by the launching Intent's "name" extra, and lets
 * the user share a screenshot of them. onCreate reads that app's row from app_click through
 * MainActivity's shared database helper into the hourly and weekly arrays. It hands the arrays to
 * DrawDayChart, which draws a line chart, and DrawWeekChart, which draws a bar chart; each adds an
 * achartengine view to its own container. The share button first writes a screenshot to a fixed
 * file, then opens a ShareSDK dialog that reads that same file, so the two paths must stay
 * identical.
 */
package com.quarenex.control;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends Activity {
	//存放某程序每小时（0-23时）的点击量
	double day_value[]=new double[24];
	//存放某程序周一到周日的点击量
	double week_value[]=new double[7];
    /**
     * Kept in a field because showShare runs later, from a click, and puts the name into the share
     * text.
     */
    private String appName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chart);
		//日点击量统计图的容器
		LinearLayout barchart = (LinearLayout) findViewById(R.id.ll_day);
		//周点击量统计图的容器
		LinearLayout barchart2 = (LinearLayout) findViewById(R.id.ll_week);
		//获取"查看统计图"按钮所点击的程序名
		Intent intent = getIntent();
		String app_name=intent.getStringExtra("name");
		appName=app_name;
		//数据库操作
		MyDatabaseHelper dbHelper = MainActivity.dbHelper;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Loads the whole table and filters by name in Java rather than in the query.
		Cursor cursor=db.query("app_click", null, null, null, null, null, null);
		// If no row matches, or the extra is missing so the name is null, both arrays keep Java's
		// default zeros and the charts show flat lines at zero.
		if (cursor.moveToFirst()) {
			do {// 遍历app_name的日点击量，周点击量
				String name=cursor.getString(cursor.getColumnIndex("name"));
				if(name.equals(app_name))
				{
					//读取日点击量
					for(int j=0;j<24;j++)
					{
						// Hour columns are t0 to t23, so the count for hour j goes into
						// day_value[j].
						int num=cursor.getInt(cursor.getColumnIndex("t"+j));
						day_value[j]=num;
					}
					//读取周点击量
					for(int j=0;j<7;j++)
					{
						// Weekly columns are numbered w1 to w7 but stored at indexes 0 to 6, so w1
						// goes into week_value[0].
						int num2=cursor.getInt(cursor.getColumnIndex("w"+(j+1)));
						week_value[j]=num2;
					}
					// Stops at the first row with this name, so any later row with the same name
					// is ignored.
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// 绘制日点击量图表
		DrawDayChart(this, barchart, app_name, 24, day_value);
		// 绘制周点击量图表
		DrawWeekChart(this, barchart2, app_name, 7, week_value);

		//返回按钮点击事件
		ImageButton bt_back=(ImageButton) findViewById(R.id.chart_back);
		bt_back.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
		    	//关闭当前界面
				finish();
			}
			
		});
		
		//分享按钮点击事件
		ImageButton bt_share=(ImageButton) findViewById(R.id.chart_share);
		bt_share.setOnClickListener(new View.OnClickListener(){
			// The screenshot is written before showShare runs, so the image file already exists
			// when the share dialog reads it from the same path.
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				//截图保存的文件
				File file = new File("/data/data/com.quarenex.control/photo/tu.png");
				//截屏
				ScreenShot.shoot(ChartActivity.this, file);
				Toast.makeText(ChartActivity.this, "已将当前屏幕截图", Toast.LENGTH_SHORT).show();
				//显示分享框
				showShare();
			}
			
		});
	}
	
    //ShareSDK 显示分享框
	@SuppressLint("SdCardPath")
	private void showShare() {
		//初始化ShareSDK
		ShareSDK.initSDK(this);
		//创建分享框
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle("掌控客户端");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://shouji.baidu.com/software/item?docid=7534935");
		// text是分享文本
		oks.setText("这是我"+appName+"的日点击量和周点击量的统计图，快来和我一起掌控吧！");
		// imagePath是图片的本地路径
		oks.setImagePath("/data/data/com.quarenex.control/photo/tu.png");
		// 分享的链接
		oks.setUrl("http://apk.91.com/Soft/Android/com.quarenex.control.html");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://apk.hiapk.com/appinfo/com.quarenex.control");
		// 启动分享GUI
		oks.show(this);
	}

	/*
	 * 绘制日点击量图表
	 */
	public void DrawDayChart(Context context, LinearLayout barchart,
			String appName, int size, double[] value) {
		// Hour j is plotted at x = j + 0.5, so each value sits between grid lines j and j+1. size
		// must not exceed 24 or the length of value, or the loop reads past an array.
		double dayx[] = { 0.5, 1.5, 2.5, 3.5, 4.5, 5.5, 6.5, 7.5, 8.5, 9.5,
				10.5, 11.5, 12.5, 13.5, 14.5, 15.5, 16.5, 17.5, 18.5, 19.5,
				20.5, 21.5, 22.5, 23.5 };
		// 点线图
		// 定义日点线图渲染器
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();// 该对象用来渲染图表
		// 定义日点线图数据,创建XYSeriesRenderer 属性扩展XYSeries
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		XYSeries series = new XYSeries("点击量");// XYSeries表示每一个单独的数据集     点击量是数据的名称
		for (int i = 0; i < size; i++) {
			double x = dayx[i];
			double y = value[i];
			series.add(x, y);// 无数据为0，有数据点击量为y
		}
		dataset.addSeries(series);
		// 设置每个节点属性
		xyRenderer.setColor(Color.YELLOW);// 线的颜色
		// Circle points are drawn on every hourly value, and their size and the line width are
		// given in dp and converted through DisplayUtil.
		xyRenderer.setPointStyle(PointStyle.CIRCLE);// 点的样式
		xyRenderer.setPointStrokeWidth(DisplayUtil.dip2px(context, 3));// 点的宽度
		xyRenderer.setLineWidth(DisplayUtil.dip2px(context, 2));// 线的宽度
		renderer.addSeriesRenderer(xyRenderer);// 将xyRender属性设置进渲染器

		// 设置渲染器属性
		renderer.setChartTitle(appName + ":日点击量");// 设置图表标题
		renderer.setChartTitleTextSize(DisplayUtil.sp2px(context, 13));// 设置图表标题文字字体大小
		renderer.setXTitle("时间（时）");// 设置X轴标题
		renderer.setAxisTitleTextSize(DisplayUtil.sp2px(context, 13));// 设置坐标标题文字字体大小

		renderer.setYLabelsPadding(DisplayUtil.dip2px(context,2));// 设置Y坐标轴刻度标记离坐标轴的宽度
		renderer.setLabelsTextSize(DisplayUtil.sp2px(context, 10));// 设置刻度标记文字字体大小
		renderer.setYLabelsAlign(Paint.Align.CENTER);// Y坐标轴数字标记居中
		renderer.setYLabelsAlign(Paint.Align.RIGHT);// Y坐标轴数字标记向右对齐
		renderer.setXLabels(14);// X轴刻度标记按能显示数据的多少分割
		renderer.setYLabels(10);// Y轴刻度标记按能显示数据的多少分割
		// The first view shows hours 8 to 22 and counts 0 to 10. Panning and zooming are bounded
		// to x 0 to 24 and y 0 to 5000, so a count above 5000 cannot be brought into view.
		renderer.setXAxisMax(22);// 设置X轴显示阈值
		renderer.setXAxisMin(8);// 设置X轴显示阈值
		renderer.setYAxisMax(10);// 设置Y轴显示阈值
		renderer.setYAxisMin(0);// 设置Y轴显示阈值
		renderer.setPanLimits(new double[]{0,24,0,5000});//设置可以查看的图表范围
		renderer.setZoomLimits(new double[]{0,24,0,5000});//设置可以缩放的图表范围
		renderer.setAxesColor(Color.RED);// 设置坐标轴颜色
		renderer.setMarginsColor(Color.GRAY);// 设置边缘颜色
		renderer.setBackgroundColor(Color.GRAY);// 设置背景颜色
		renderer.setApplyBackgroundColor(true);
		// achartengine reads the margins as top, left, bottom, right, so the right margin here is
		// zero.
		renderer.setMargins(new int[] { DisplayUtil.dip2px(context,20),DisplayUtil.dip2px(context,35),DisplayUtil.dip2px(context,23),0 });// 设置图示距离图表的边界
		renderer.setShowLegend(false);// 是否显示图示
		renderer.setShowGrid(true);// 是否显示网格表格
		renderer.setGridColor(Color.WHITE);// 设置网格表格颜色
		renderer.setZoomButtonsVisible(true);// 是否显示放大缩小按钮（拖动）
		// Builds the view and fills the container with it. Each call adds another view, so calling
		// this twice on the same layout stacks two charts.
		GraphicalView mChartView = ChartFactory.getLineChartView(this, dataset,
				renderer);
		barchart.addView(mChartView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT));
	}

	/*
	 * 绘制周点击量图表
	 */
	public void DrawWeekChart(Context context, LinearLayout barchart,
			String appName, int size, double[] value) {
		// 条形图
		double weekx[] = { 1, 2, 3, 4, 5, 6, 7 };
		// 定义周条形图渲染器
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();// 该对象用来渲染图表
		// 定义周条形图数据,创建XYSeriesRenderer 属性扩展XYSeries
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		XYSeries series = new XYSeries("点击量");// XYSeries表示每一个单独的数据集
		for (int i = 0; i < size; i++) {
			// Weekday d, from 1 to 7, is plotted at x = d with the value value[d-1]. The x axis
			// from 0.5 to 7.5 leaves half a unit at each end, so the first and last bars sit fully
			// inside the plot.
			double x = weekx[i];
			double y = value[i];
			series.add(x, y);// 无数据为0，有数据点击量为y
		}
		dataset.addSeries(series);
		// 设置每个节点属性
		xyRenderer.setColor(Color.CYAN);// 线的颜色
		xyRenderer.setPointStyle(PointStyle.CIRCLE);// 点的样式
		xyRenderer.setPointStrokeWidth(DisplayUtil.dip2px(context, 5));// 点的宽度
		xyRenderer.setLineWidth(DisplayUtil.dip2px(context, 3));// 线的宽度
		renderer.addSeriesRenderer(xyRenderer);// 将xyRender属性设置进渲染器
		// 设置渲染器属性
		renderer.setChartTitle(appName + ":周点击量");// 设置图表标题
		renderer.setChartTitleTextSize(DisplayUtil.sp2px(context, 13));// 设置图表标题文字字体大小
		renderer.setXTitle("星期（周）");// 设置X轴标题
		renderer.setAxisTitleTextSize(DisplayUtil.sp2px(context, 13));// 设置坐标标题文字字体大小

		renderer.setYLabelsPadding(DisplayUtil.dip2px(context,2));// 设置Y坐标轴刻度标记离坐标轴的宽度
		renderer.setLabelsTextSize(DisplayUtil.sp2px(context, 10));// 设置刻度标记文字字体大小
		renderer.setYLabelsAlign(Paint.Align.CENTER);// Y坐标轴数字标记居中
		renderer.setYLabelsAlign(Paint.Align.RIGHT);// Y坐标轴数字标记向右对齐
		renderer.setXLabels(7);// X轴刻度标记按能显示数据的多少分割
		renderer.setYLabels(10);// Y轴刻度标记按能显示数据的多少分割
		renderer.setXAxisMax(7.5);// 设置X轴显示阈值
		renderer.setXAxisMin(0.5);// 设置X轴显示阈值
		// The initial y range is 0 to 50, and panning and zooming are capped at 50000, ten times
		// the day chart's cap.
		renderer.setYAxisMax(50);// 设置Y轴显示阈值
		renderer.setYAxisMin(0);// 设置Y轴显示阈值
		renderer.setPanLimits(new double[]{0,7.5,0,50000});//设置可以查看的图表范围
		renderer.setZoomLimits(new double[]{0,7.5,0,50000});//设置可以缩放的图表范围
		renderer.setAxesColor(Color.RED);// 设置坐标轴颜色
		renderer.setMarginsColor(Color.GRAY);// 设置边缘颜色
		renderer.setBackgroundColor(Color.GRAY);// 设置背景颜色
		renderer.setApplyBackgroundColor(true);
		renderer.setMargins(new int[] { DisplayUtil.dip2px(context,20),DisplayUtil.dip2px(context,35),DisplayUtil.dip2px(context,23),0 });// 设置图示距离图表的边界
		renderer.setShowLegend(false);// 是否显示图示
		renderer.setShowGrid(true);// 是否显示网格表格
		renderer.setGridColor(Color.WHITE);// 设置网格表格颜色
		renderer.setZoomButtonsVisible(true);// 是否显示放大缩小按钮（拖动）
		renderer.setBarSpacing(1);
		// Type DEFAULT draws a single bar for each of the seven points.
		GraphicalView mChartView = ChartFactory.getBarChartView(this, dataset,
				renderer, BarChart.Type.DEFAULT);
		barchart.addView(mChartView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT));
	}
}
