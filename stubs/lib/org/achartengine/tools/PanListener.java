// Stand-in for AChartEngine's org.achartengine.tools.PanListener, written for this app
// (MeasurementChart); it has only the member the app implements.
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
