// Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer, written for this app
// (MeasurementChart, GraphicalView); it has only the members they call.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	/**
	 * Starts at 0, which is fully transparent; AChartEngine's default series colour is blue.
	 */
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
