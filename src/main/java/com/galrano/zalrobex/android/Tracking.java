/*
 * Shows one of three tracking charts (weight, sleep, steps) over a chosen time span, and links to
 * the edit, target and home screens. onCreate opens the Database, then builds one MeasurementChart
 * per metric, each reading through its own SQLite DAO over that shared Database. Only after that
 * does it bind the buttons and draw the weight chart for a week. Two fields hold the display
 * state: currentChart (which metric) and chartDuration (which span). Every metric or span button
 * updates one of them, swaps the button highlights and redraws through replaceChart.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.chart.ChartOptions;
import com.zalrobex.chart.MeasurementChart;
import com.zalrobex.dao.sqlite.SqliteSleepDAO;
import com.zalrobex.dao.sqlite.SqliteStepsDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.utility.Utility;

import java.util.Calendar;

import org.Log;

public class Tracking extends Activity implements View.OnClickListener {

	/**
	 * Container that holds the chart. replaceChart empties it before each redraw, so it always
	 * holds exactly the chart last added; being static, it stays reachable without an instance.
	 */
	public static LinearLayout linearChartView = null;

	private ImageButton buttonWeekGraph = null;
	private ImageButton buttonMonthGraph = null;
	private ImageButton buttonThreeMonthGraph = null;
	private ImageButton buttonAddTrackingDetails = null;
	private ImageButton buttonGraph = null;
	private ImageButton buttonTarget = null;
	private ImageButton buttonWeight = null;
	private ImageButton buttonSleep = null;
	private ImageButton buttonSteps = null;
	private Button imageViewExHome = null;
	private Cursor cursor = null;
	private TextView tvTrackheader;
	
	private Database db;
	
	/**
	 * Each chart is built once in initGraphs and kept for the activity's lifetime; switching
	 * metric only changes which one currentChart points at.
	 */
	private MeasurementChart weightChart;
	private MeasurementChart sleepChart;
	private MeasurementChart stepsChart;

	private MeasurementChart currentChart;
	
	/**
	 * Remembers the last chosen span, so switching from a month view of weight to sleep still
	 * shows a month.
	 */
	private MeasurementChart.ChartDuration chartDuration = MeasurementChart.ChartDuration.WEEK;

	/**
	 * Filled by setWeekOfYear from the device calendar; stays 0 if that call throws.
	 */
	private int weekOfYear;
	private int currentYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tracking);
		
		// Must exist before initGraphs, because every DAO created there wraps this instance.
		db = new Database(this);
		
		// Order matters: initControls draws weightChart, which initGraphs creates.
		initGraphs();
		initControls();
	}

	private void initGraphs() {
		Log.i("zalrobex", "initGraphs called");
		
		ChartOptions weightOptions = new ChartOptions();
		weightOptions.setTitle(getString(R.string.ui_dialog_weight));
		weightOptions.setLegendData(getString(R.string.legend_data));
		weightOptions.setLegendTarget(getString(R.string.legend_tgt));
		// The user id is read from preferences when the activity is created, so a user change
		// needs a new activity to take effect.
		weightChart = new MeasurementChart(PreferenceData.getUserId(this), this, weightOptions, new SqliteWeightDAO(db));

		ChartOptions sleepOptions = new ChartOptions();
		sleepOptions.setTitle(getString(R.string.ui_dialog_sleep));
		sleepOptions.setLegendData(getString(R.string.legend_data));
		sleepOptions.setLegendTarget(getString(R.string.legend_tgt));
		sleepChart = new MeasurementChart(PreferenceData.getUserId(this), this, sleepOptions, new SqliteSleepDAO(db));
		
		ChartOptions stepsOptions = new ChartOptions();
		stepsOptions.setTitle(getString(R.string.ui_dialog_step));
		stepsOptions.setLegendData(getString(R.string.legend_data));
		stepsOptions.setLegendTarget(getString(R.string.legend_tgt));
		stepsChart = new MeasurementChart(PreferenceData.getUserId(this), this, stepsOptions, new SqliteStepsDAO(db));
	}
	
	private void initControls() {
		try {

			// Must run before Utility.setStartEndOfWeek below, which consumes weekOfYear and
			// currentYear.
			setWeekOfYear();
			tvTrackheader = (TextView) findViewById(R.id.tvTrackheader);
			tvTrackheader.setTypeface(ConstantVariables.tf, Typeface.BOLD);

			buttonWeekGraph = (ImageButton) findViewById(R.id.buttonWeekGraph);
			buttonWeekGraph.setOnClickListener(this);
			// The initial highlights (week span, graph tab, weight metric) match the defaults set
			// further down.
			buttonWeekGraph.setBackgroundResource(R.drawable.week_h);

			buttonMonthGraph = (ImageButton) findViewById(R.id.buttonMonthGraph);
			buttonMonthGraph.setOnClickListener(this);

			buttonThreeMonthGraph = (ImageButton) findViewById(R.id.buttonThreeMonthGraph);
			buttonThreeMonthGraph.setOnClickListener(this);

			buttonAddTrackingDetails = (ImageButton) findViewById(R.id.buttonAddTrackingDetails);
			buttonAddTrackingDetails.setOnClickListener(this);

			buttonGraph = (ImageButton) findViewById(R.id.buttonGraph);
			buttonGraph.setOnClickListener(this);
			buttonGraph.setImageResource(R.drawable.graph_h);

			buttonTarget = (ImageButton) findViewById(R.id.buttonTarget);
			buttonTarget.setOnClickListener(this);

			buttonWeight = (ImageButton) findViewById(R.id.imgBtnWeight);
			buttonWeight.setOnClickListener(this);
			buttonWeight.setBackgroundResource(R.drawable.selected_button);

			buttonSleep = (ImageButton) findViewById(R.id.imgBtnSleep);
			buttonSleep.setOnClickListener(this);
			
			buttonSteps = (ImageButton) findViewById(R.id.imgBtnSteps);
			buttonSteps.setOnClickListener(this);

			imageViewExHome = (Button) findViewById(R.id.imageButtonHome);
			imageViewExHome.setOnClickListener(this);
			
			// Hands the current week and week year to Utility, with Monday as the first day of the
			// week.
			Utility.setStartEndOfWeek(weekOfYear, currentYear, Calendar.MONDAY);

			chartDuration = MeasurementChart.ChartDuration.WEEK;
			currentChart = weightChart;
			
			linearChartView = (LinearLayout) findViewById(R.id.linearChartView);
			// Initial draw: the weight chart for one week, added as the container's first child.
			linearChartView.addView(currentChart.getChartView(MeasurementChart.ChartDuration.WEEK), 0);

		} catch (NullPointerException e) {
			// A missing view or chart throws here; the remaining setup steps are skipped and only
			// "No Data" is logged.
			Log.i("Tracking.initControls()", "No Data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void goHome() {
		Intent intent = new Intent(this, Home.class);
		// CLEAR_TOP reuses an existing Home in the task and closes the activities above it instead
		// of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void setWeekOfYear() {
		try {
			Calendar ca = Calendar.getInstance();
			weekOfYear = ca.get(Calendar.WEEK_OF_YEAR);
			// Uses the week year rather than the calendar year so it agrees with WEEK_OF_YEAR; for
			// example, a date late in December can fall in week 1 of the next year.
			currentYear = ca.getWeekYear();
		} catch (Exception e) {

		}
	}

	// ======================================================
	// Object handlers called with ID in onClick method
	// ======================================================

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.imageButtonHome:
				// Cleared so that a later back press does not restart Home a second time.
				Utility.listRefreshRequired = false;
				goHome();
				break;
			case R.id.buttonWeekGraph:
				changeChartDuration(MeasurementChart.ChartDuration.WEEK);
				break;
			case R.id.buttonMonthGraph:
				changeChartDuration(MeasurementChart.ChartDuration.MONTH);
				break;
			case R.id.buttonThreeMonthGraph:
				changeChartDuration(MeasurementChart.ChartDuration.QUARTER);
				break;
			// Each metric case highlights its own button, resets the other two and redraws with
			// the remembered chartDuration.
			case R.id.imgBtnWeight:
				buttonWeight.setBackgroundResource(R.drawable.selected_button);
				buttonSleep.setBackgroundResource(R.drawable.normal_button);
				buttonSteps.setBackgroundResource(R.drawable.normal_button);
				renderWeightChart(chartDuration);
				break;

			case R.id.imgBtnSleep:
				buttonWeight.setBackgroundResource(R.drawable.normal_button);
				buttonSleep.setBackgroundResource(R.drawable.selected_button);
				buttonSteps.setBackgroundResource(R.drawable.normal_button);
				renderSleepChart(chartDuration);
				break;
				
			case R.id.imgBtnSteps:
				buttonWeight.setBackgroundResource(R.drawable.normal_button);
				buttonSleep.setBackgroundResource(R.drawable.normal_button);
				buttonSteps.setBackgroundResource(R.drawable.selected_button);
				renderStepsChart(chartDuration);
				break;
				
			case R.id.buttonAddTrackingDetails:
				// finish() removes this screen, so coming back later recreates it and reloads the
				// charts.
				startActivity(new Intent(this, TrackingEdit.class));
				finish();
				break;

			case R.id.buttonTarget:
				startActivity(new Intent(this, Target.class));
				finish();
				break;

			}
		} catch (NullPointerException e) {
			// The tag names initControls although this is the click handler; failures from clicks
			// are logged the same way.
			Log.i("Tracking.initControls()", "No Data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Storing currentChart before drawing lets a later span change redraw the same metric.
	 */
	private void renderWeightChart(MeasurementChart.ChartDuration chartDuration) throws Exception {
		currentChart = weightChart;
		replaceChart(currentChart, chartDuration);
	}

	private void renderSleepChart(MeasurementChart.ChartDuration chartDuration) throws Exception {
		currentChart = sleepChart;
		replaceChart(currentChart, chartDuration);
	}

	private void renderStepsChart(MeasurementChart.ChartDuration chartDuration) throws Exception {
		currentChart = stepsChart;
		replaceChart(currentChart, chartDuration);
	}

	/**
	 * Removes every child, then adds the chart view for the given span at index 0, so at most one
	 * chart is shown at a time.
	 */
	private void replaceChart(MeasurementChart chartObj, MeasurementChart.ChartDuration duration) throws Exception {
		// Swap the displayed chart for the given one
		linearChartView.removeAllViews();
		
		linearChartView.addView(chartObj.getChartView(duration), 0);
	}

	/**
	 * Sets the highlight on exactly one of the three span buttons, then stores the span and
	 * redraws the current metric with it.
	 */
	private void changeChartDuration(MeasurementChart.ChartDuration duration) throws Exception {
		Log.i("zalrobex", "changeChartDuration() called");
		
		switch (duration) {
		case WEEK:
			buttonWeekGraph.setBackgroundResource(R.drawable.week_h);
			buttonMonthGraph.setBackgroundResource(R.drawable.month);
			buttonThreeMonthGraph.setBackgroundResource(R.drawable.three_month);
			break;
		case MONTH:
			buttonWeekGraph.setBackgroundResource(R.drawable.week);
			buttonMonthGraph.setBackgroundResource(R.drawable.month_h);
			buttonThreeMonthGraph.setBackgroundResource(R.drawable.three_month);			
			break;
		case QUARTER:
			buttonWeekGraph.setBackgroundResource(R.drawable.week);
			buttonMonthGraph.setBackgroundResource(R.drawable.month);
			buttonThreeMonthGraph.setBackgroundResource(R.drawable.three_month_h);
			break;
		}

		// Stored before the redraw, so a later metric switch uses this span even if drawing
		// throws.
		chartDuration = duration;
		replaceChart(currentChart, chartDuration);
	}
	
	// ====================================================
	// Overrided onKeyDown method
	// ====================================================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; auto-repeat events fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (Utility.listRefreshRequired) {
				Utility.listRefreshRequired = false;
				startActivity(new Intent(this, Home.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			// The activity finishes on back whether or not Home was restarted; returning true
			// consumes the key.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
