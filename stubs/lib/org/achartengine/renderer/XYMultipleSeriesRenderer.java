// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer, written for this app
// (MeasurementChart, GraphicalView); it has only the members they call. Values with no getter are
// stored but not used: this plain chart has no labels, zoom or pan.
package org.achartengine.renderer;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private float axisTitleTextSize;
	private float pointSize;
	private int yLabels;
	private int xLabels;
	private int marginsColor;
	private Paint.Align xLabelsAlign;
	private Paint.Align yLabelsAlign;
	private boolean zoomX, zoomY;
	private boolean panX, panY;
	/**
	 * Bounds start at 0 here, so any pair left unset makes GraphicalView put every point
	 * mid-chart; AChartEngine fits unset bounds to the data.
	 */
	private double xMin, xMax, yMin, yMax;

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		this.zoomX = x;
		this.zoomY = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panX = x;
		this.panY = y;
	}

	public void setXAxisMin(double min) {
		this.xMin = min;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double max) {
		this.xMax = max;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double min) {
		this.yMin = min;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double max) {
		this.yMax = max;
	}

	public double getYAxisMax() {
		return yMax;
	}
}
