// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer, written for this app
// (MeasurementChart, GraphicalView); it has only the members they call.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle;
	private float lineWidth = 1;

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
