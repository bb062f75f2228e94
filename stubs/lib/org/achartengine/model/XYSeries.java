// Stand-in for AChartEngine's org.achartengine.model.XYSeries, written for this app (MeasurementChart,
// GraphicalView); it has only the members they call. Points are kept in order of x.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		int i = xs.size();
		while (i > 0 && xs.get(i - 1) > x) {
			i--;
		}
		xs.add(i, x);
		ys.add(i, y);
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
