/*
 * Stand-in for AChartEngine's point styles: only the style the app names.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
