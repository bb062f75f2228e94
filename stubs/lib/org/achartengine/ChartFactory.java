// Stand-in for AChartEngine's org.achartengine.ChartFactory, written for this app (MeasurementChart);
// it has only the member the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A plain line chart of the dataset; the date format is accepted but not drawn (no labels). */
	public static GraphicalView getTimeChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		// AChartEngine throws IllegalArgumentException when the dataset and renderer series counts
		// differ; this stub does not check.
		return new GraphicalView(context, dataset, renderer);
	}
}
