/*
 * Holds one instance check, isNumeric, which matches the whole trimmed string against a single
 * signed-decimal regex.
 */
package com.zalrobex.utility;

/**
 * Checks on user input.
 */
public class Validation {

	public Validation() {
	}

	/**
	 * True for a plain number with an optional sign and decimal part ("12", "1.5", ".5"),
	 * ignoring surrounding blanks; false for "", null and any other text.
	 */
	public boolean isNumeric(String s) {
		return s != null && s.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}
}
