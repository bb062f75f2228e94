package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This interface specifies that the class implementing this interface
 * can be loaded from JSON data.
 */
public interface JSONServerObject {

	/**
	 * Loads the object data into the class from json
	 * 
	 * @param object
	 * @throws JSONException
	 */
	public void loadJSON(JSONObject object) throws JSONException;
}
