// Stand-in for AChartEngine's org.achartengine.GraphicalView, written for this app (MeasurementChart,
// Tracking); it has only the members the app calls. It draws each series as plain lines between its
// points, scaled by the renderer's axis bounds and margins, in the series renderer's colour.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	/** Kept for the app; this plain view has no panning, so they are not called. */
	private final List<PanListener> panListeners = new ArrayList<PanListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void addPanListener(PanListener listener) {
		panListeners.add(listener);
	}

	public void repaint() {
		// This invalidates directly, so it must be called on the UI thread; AChartEngine's repaint
		// posts the invalidate through a Handler.
		invalidate();
	}

	/**
	 * Draws no title, labels, legend, grid or point-style markers, unlike AChartEngine; it draws
	 * only axes, lines and plain points.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		// Margins are top, left, bottom, right.
		int[] m = renderer.getMargins();
		float left = m[1];
		float top = m[0];
		float right = getWidth() - m[3];
		float bottom = getHeight() - m[2];

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		double minX = renderer.getXAxisMin();
		double maxX = renderer.getXAxisMax();
		double minY = renderer.getYAxisMin();
		double maxY = renderer.getYAxisMax();
		int count = Math.min(dataset.getSeriesCount(),
				renderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			float lastX = 0, lastY = 0;
			for (int j = 0; j < series.getItemCount(); j++) {
				float x = scale(series.getX(j), minX, maxX, left, right);
				float y = scale(series.getY(j), minY, maxY, bottom, top);
				if (j > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				canvas.drawPoint(x, y, paint);
				lastX = x;
				lastY = y;
			}
		}
	}

	/** Maps value from [min, max] onto [from, to]; an empty range maps to the middle. */
	private static float scale(double value, double min, double max,
			float from, float to) {
		if (max <= min) {
			return (from + to) / 2;
		}
		return (float) (from + (value - min) / (max - min) * (to - from));
	}
}
