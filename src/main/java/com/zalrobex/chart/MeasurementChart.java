/*
 * Builds an AChartEngine time chart of one user's measurements over the past week, month or
 * quarter, with an optional flat target line. getChartView fetches rows from the DAO for the
 * chosen range. It picks the target value and the empty-data message by matching the options title
 * against the sleep, steps and weight labels, then calls recalc to rebuild the shared dataset and
 * renderer bounds. recalc reads chartType and MyTargetValue, so it must run after getChartView
 * sets them. A pan listener on the returned view calls refreshChart, which extends the target line
 * to newly exposed x edges.
 */
package com.zalrobex.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalrobex.dao.MeasurementDAO;
import com.zalrobex.model.Measurement;
import com.zalrobex.utility.Utility;
import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.PreferenceData;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.Tracking;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.Log;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class MeasurementChart {

	// Time ranges the chart can cover
	public enum ChartDuration {
		WEEK, MONTH, QUARTER
	}

	int labelItem = 0;
	private MeasurementDAO dao;
	private List<Measurement> currentData;
	private ChartOptions options;
	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	private int userId;
	private Context context;
	/**
	 * Set by getChartView and repainted by refreshChart, so refreshChart only works after a chart
	 * view has been built.
	 */
	private GraphicalView MTChartView = null;
	private TextView textViewErrorMessage = null;
	private String errorMessage = null;
	private String chartType;
	private TimeSeries targetSeries;
	/**
	 * X-axis edges, in epoch milliseconds, that the target series already reaches; refreshChart
	 * compares the renderer's current edges against them.
	 */
	double lastMaxX;
	double lastMinX;
	private XYSeriesRenderer targetRenderer;
	/**
	 * Factor applied to every raw value and to the target; it is 1 except for weight charts whose
	 * stored measurement type differs from ConstantVariables.STORED_MEASURE_TYPE, where it is
	 * Utility.KTPR.
	 */
	private double convertNum;
	/**
	 * Unconverted target from preferences; if the title matches none of the three labels it keeps
	 * its previous value, 0 on first use.
	 */
	private double MyTargetValue;

	public MeasurementChart(int userId, Context ctx, ChartOptions options,
			MeasurementDAO dao) {
		this.context = ctx;
		this.userId = userId;
		this.dao = dao;
		this.options = options;
		this.renderer = initRenderer();
		this.dataset = new XYMultipleSeriesDataset();
	}

	public ChartOptions getOptions() {
		return options;
	}

	public void setOptions(ChartOptions options) {
		this.options = options;
	}

	/**
	 * Renderer slot 0 styles the data line and slot 1 the target line; targetRenderer is kept in a
	 * field so recalc can put slot 1 back after removing it.
	 */
	private XYMultipleSeriesRenderer initRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(14);
		renderer.setChartTitleTextSize(18);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(10);
		renderer.setPointSize(1f);
		renderer.setMargins(new int[] { 0, 40, 0, 0 });

		int[] colors = new int[] { Color.parseColor("#f99d1c"),
				Color.parseColor("#B0B0B0") };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT };
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(colors[0]);
		r.setPointStyle(styles[0]);
		r.setLineWidth(2);
		renderer.addSeriesRenderer(0, r);
		targetRenderer = new XYSeriesRenderer();
		targetRenderer.setColor(colors[1]);
		targetRenderer.setPointStyle(styles[1]);
		targetRenderer.setLineWidth(2);
		renderer.addSeriesRenderer(1, targetRenderer);
		renderer.setChartTitle(options.getTitle());
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setYLabels(10);
		renderer.setXLabels(6);
		renderer.setShowGrid(true);
		renderer.setApplyBackgroundColor(false);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);

		return renderer;
	}

	public MeasurementDAO getDao() {
		return dao;
	}

	public void setDao(MeasurementDAO dao) {
		this.dao = dao;
	}

	/**
	 * Example: with WEEK on the 10th at 14:00, cal moves back to the 3rd at 14:00, and rows from
	 * then until now are fetched.
	 */
	public GraphicalView getChartView(ChartDuration duration) throws Exception {
		Calendar cal = Calendar.getInstance();
		Calendar currcal = Calendar.getInstance();
		switch (duration) {
		case WEEK:
			cal.add(Calendar.DAY_OF_MONTH, -7);
			break;
		case MONTH:
			cal.add(Calendar.MONTH, -1);
			break;
		case QUARTER:
			cal.add(Calendar.MONTH, -3);
			break;
		}

		Log.i("zalrobex", "Fetching since " + cal.getTime().toString());
		currentData = dao.fetchSince(userId, cal.getTime(), currcal.getTime());
		chartType = options.getTitle();
		if (chartType.equalsIgnoreCase(context.getResources().getString(
				R.string.ui_lbl_sleep))) {
			MyTargetValue = PreferenceData.getTargetSleep(context);
			errorMessage = context.getString(R.string.ui_no_sleep_graph_data);
		} else if (chartType.equalsIgnoreCase(context.getResources().getString(
				R.string.ui_lbl_steps))) {
			MyTargetValue = PreferenceData.getTargetSteps(context);
			errorMessage = context.getString(R.string.ui_no_step_graph_data);
		} else if (chartType.equalsIgnoreCase(context.getResources().getString(
				R.string.ui_lbl_weight))) {
			MyTargetValue = PreferenceData.getTargetWeight(context);
			errorMessage = context.getString(R.string.ui_no_weight_graph_data);
		}
		// On no data, the inflated message replaces everything in Tracking.linearChartView, but
		// the chart is still rebuilt and returned below.
		if (currentData == null || currentData.size() == 0) {
			LayoutInflater myInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = myInflater.inflate(R.layout.grapherrormessage, null,
					false);
			textViewErrorMessage = (TextView) view
					.findViewById(R.id.textViewErrorMessage);
			textViewErrorMessage.setText(errorMessage);
			textViewErrorMessage.setTypeface(ConstantVariables.tf);
			Tracking.linearChartView.removeAllViews();
			Tracking.linearChartView.addView(view);
		}

		recalc();

		MTChartView = ChartFactory.getTimeChartView(context, dataset, renderer,
				ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM);
		MTChartView.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				refreshChart(MyTargetValue * convertNum);
			}
		});
		return MTChartView;
	}

	/**
	 * Rebuilds both series from currentData, derives padded axis bounds, and shows the target line
	 * only when it falls inside the Y range.
	 */
	private void recalc() throws Exception {
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;

		TimeSeries series = new TimeSeries(options.getTitle());
		targetSeries = new TimeSeries(options.getTitle());
		// Removes at most the two series from an earlier call so that repeated calls do not stack
		// lines.
		if (dataset.getSeriesCount() > 0) {
			dataset.removeSeries(0);
			if (dataset.getSeriesCount() == 1) {
				dataset.removeSeries(0);
			}
		}

		if (chartType.equalsIgnoreCase(context.getResources().getString(
				R.string.ui_lbl_weight))) {
			if (PreferenceData
					.getMeasurementType(context)
					.equalsIgnoreCase(
							ConstantVariables.STORED_MEASURE_TYPE)) {
				convertNum = 1;
			} else {
				convertNum = Utility.KTPR;
			}
		} else {
			convertNum = 1;
		}

		// Both date bounds start at the current time, so the X range always reaches today as well
		// as the earliest measurement day.
		Calendar calt = Calendar.getInstance();
		Date maxDate = calt.getTime();
		Date minDate = calt.getTime();

		for (Measurement m : currentData) {
			double value = m.getValue() * convertNum;
			if (value > max)
				max = value;
			if (value < min)
				min = value;

			// Each date is truncated to midnight, so several readings on one day share one X
			// position.
			calt.setTime(m.getDate());
			calt.set(calt.get(Calendar.YEAR), calt.get(Calendar.MONTH),
					calt.get(Calendar.DATE), 0, 0, 0);

			if (maxDate.before(calt.getTime()))
				maxDate = calt.getTime();
			if (minDate.after(calt.getTime()))
				minDate = calt.getTime();
			// The plotted point is cast to int, while min and max keep the fractional value; for
			// example, 70.6 is plotted as 70.
			series.add(calt.getTime(), (int) value);
			series.setTitle(options.getLegendData());
			// One target point per measurement, all at the same converted value, which draws a
			// flat line across the data's days.
			targetSeries.add(calt.getTime(), (MyTargetValue * convertNum));
			targetSeries.setTitle(options.getLegendTarget());
		}

		// Pads the Y range: a data range of 50 to 80 becomes 40 to 96.
		min *= 0.8;
		max *= 1.2;
		Calendar cal1 = Calendar.getInstance();
		cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
				cal1.get(Calendar.DATE), 0, 0, 0);

		renderer.setYAxisMax(max);
		renderer.setYAxisMin(min);
		renderer.setXAxisMin(minDate.getTime());
		renderer.setXAxisMax(maxDate.getTime());
		// Records the starting edges so the first pan can be detected in refreshChart.
		lastMaxX = renderer.getXAxisMax();
		lastMinX = renderer.getXAxisMin();

		dataset.addSeries(0, series);

		// Add Line for the Target Value on Graph if Graph series is flowing
		// through the target value
		if ((min <= MyTargetValue * convertNum)
				&& (max >= MyTargetValue * convertNum)) {
			// Example: with the padded range 40 to 96, a target of 75 is drawn, and slot 1 is
			// re-added if an earlier call removed it; a target of 100 takes the else branch and
			// drops slot 1 instead.
			dataset.addSeries(1, targetSeries);
			if (renderer.getSeriesRendererCount() <= 1)
				renderer.addSeriesRenderer(1, targetRenderer);
		} else {
			if (renderer.getSeriesRendererCount() > 1)
				renderer.removeSeriesRenderer(renderer.getSeriesRendererAt(1));
		}
	}

	/**
	 * Adds one target point at whichever edge moved outward since the last call, checking the
	 * right edge first, so the flat line keeps spanning the visible range after panning.
	 */
	private void refreshChart(double lastValue) {
		if (lastMaxX < renderer.getXAxisMax()) {
			lastMaxX = renderer.getXAxisMax();
			targetSeries.add(lastMaxX, lastValue);
		} else if (lastMinX > renderer.getXAxisMin()) {
			lastMinX = renderer.getXAxisMin();
			targetSeries.add(lastMinX, lastValue);
		}
		MTChartView.repaint();
	}
}
