package com.zalrobex.model;

import java.util.Date;

/**
 * Contains a specific time and value of a specific measurementtype
 */
public interface Measurement {

	/**
	 * Returns the value of this measurement
	 * 
	 * @return the value of this measurement
	 */
	public double getValue();

	/**
	 * Returns the date of this measurement
	 * 
	 * @return the date of this measurement
	 */
	public Date getDate();
}
