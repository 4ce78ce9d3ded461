/*
 * Stand-in for AChartEngine's chart renderer: it keeps the chart title; the other
 * settings only shape a drawing that the stand-in does not make, so they are ignored.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer {
	private String chartTitle;

	/**
	 * AChartEngine keeps each added series renderer in a list. This stub drops it, so no series
	 * renderer can be read back.
	 */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setXTitle(String title) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setYLabelsPadding(float padding) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setXLabels(int labels) {
	}

	public void setYLabels(int labels) {
	}

	public void setXAxisMax(double max) {
	}

	public void setXAxisMin(double min) {
	}

	public void setYAxisMax(double max) {
	}

	public void setYAxisMin(double min) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setZoomLimits(double[] limits) {
	}

	public void setAxesColor(int color) {
	}

	public void setMarginsColor(int color) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setMargins(int[] margins) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setGridColor(int color) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setBarSpacing(double spacing) {
	}
}
