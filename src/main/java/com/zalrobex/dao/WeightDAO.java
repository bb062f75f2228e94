/*
 * Weight contract that adds nothing to the measurement date-range fetch.
 */
package com.zalrobex.dao;

public abstract interface WeightDAO extends MeasurementDAO {

}
