/*
 * Maps sleep-named setters and date accessors onto the amount and dayDate fields that DailyAmount
 * shares.
 */
package com.zalrobex.model;

/**
 * One night's sleep, uploaded as "amount" through getValue.
 */
public class Sleep extends DailyAmount
{

	public void setSleep(double sleep) {
		amount = sleep;
	}

	public String getSlDate() {
		return dayDate;
	}

	public void setSlDate(String slDate) {
		dayDate = slDate;
	}

}
