// Stand-in for AChartEngine's org.achartengine.model.TimeSeries, written for this app
// (MeasurementChart); it has only the members the app calls. x is the date in milliseconds.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
