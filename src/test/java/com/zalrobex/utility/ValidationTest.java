package com.zalrobex.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks that isNumeric accepts whole and decimal numbers and rejects empty text, letters and
 * numbers with trailing units.
 */
public class ValidationTest {

	@Test
	public void numbersAndDecimalsPassOtherTextFails() {
		Validation v = new Validation();
		assertTrue(v.isNumeric("12"));
		assertTrue(v.isNumeric("1.5"));
		assertFalse(v.isNumeric(""));
		assertFalse(v.isNumeric("abc"));
		assertFalse(v.isNumeric("1.5kg"));
	}
}
