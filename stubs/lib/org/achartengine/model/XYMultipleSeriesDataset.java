// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset, written for this app
// (MeasurementChart, GraphicalView); it has only the members they call.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(int index, XYSeries s) {
		series.add(index, s);
	}

	public void removeSeries(int index) {
		series.remove(index);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
