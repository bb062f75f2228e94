// Stand-in for AChartEngine's org.achartengine.chart.PointStyle, written for this app
// (MeasurementChart); it has only the value the app uses.
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
