/*
 * Holds three display strings for a chart through plain getters and setters; no value is checked,
 * and each stays null until set.
 */
package com.zalrobex.chart;

/**
 * What a MeasurementChart shows: its title and the legend texts of the data and target series.
 */
public class ChartOptions {

	private String title;
	private String legendData;
	private String legendTarget;

	public ChartOptions() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLegendData() {
		return legendData;
	}

	public void setLegendData(String legendData) {
		this.legendData = legendData;
	}

	public String getLegendTarget() {
		return legendTarget;
	}

	public void setLegendTarget(String legendTarget) {
		this.legendTarget = legendTarget;
	}
}
