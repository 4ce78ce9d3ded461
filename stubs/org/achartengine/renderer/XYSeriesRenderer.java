/*
 * Stand-in for AChartEngine's series renderer: the look of one series, which the stand-in does not
 * draw, so the setters ignore their values.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	public void setColor(int color) {
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setPointStrokeWidth(float width) {
	}

	public void setLineWidth(float width) {
	}
}
