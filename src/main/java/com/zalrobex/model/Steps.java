/*
 * Maps step-named setters and date accessors onto the amount and dayDate fields that DailyAmount
 * shares.
 */
package com.zalrobex.model;

/**
 * One day's step count, uploaded as "amount" through getValue.
 */
public class Steps extends DailyAmount
{

	public void setSteps(int steps) {
		amount = steps;
	}

	public String getStDate() {
		return dayDate;
	}

	public void setStDate(String stDate) {
		dayDate = stDate;
	}

}
