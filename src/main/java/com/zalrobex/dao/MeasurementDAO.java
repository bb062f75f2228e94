/*
 * Shared contract for measurement stores: list one user's measurements between two dates, possibly
 * throwing ParseException.
 */
package com.zalrobex.dao;

import com.zalrobex.model.Measurement;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract interface MeasurementDAO {

	List<Measurement> fetchSince(int userId, Date startDate, Date endDate) throws ParseException;
}
