/*
 * Holds one tracked value recorded for a meal, filled from a server JSON object by loadJSON or
 * through setters. loadJSON fills the server ids, timestamps and value, while title and the min
 * and max bounds come only from the second constructor or setters, and the two local ids only from
 * setters. Timestamps stay strings, with 'Z' rewritten as an explicit offset.
 */
package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackMeal implements JSONServerObject {

	int tmMealLocalId;
	String tmMealId;
	String tm_var_id;
	int tmid;
	int localId;
	String createdAt;
	String updatedAt;
	String title;
	String min_val;
	String max_val;
	String value;
	
	
	public TrackMeal() {
	}
	
	public int getTmMealLocalId() {
		return tmMealLocalId;
	}
	public void setTmMealLocalId(int tmMealLocalId) {
		this.tmMealLocalId = tmMealLocalId;
	}
	public String getTmMealId() {
		return tmMealId;
	}
	public void setTmMealId(String tmMealId) {
		this.tmMealId = tmMealId;
	}
	public String getTm_var_id() {
		return tm_var_id;
	}
	public void setTm_var_id(String tm_var_id) {
		this.tm_var_id = tm_var_id;
	}
	public int getTmid() {
		return tmid;
	}
	public void setTmid(int tmid) {
		this.tmid = tmid;
	}
	public int getLocalId() {
		return localId;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMin_val() {
		return min_val;
	}
	public void setMin_val(String min_val) {
		this.min_val = min_val;
	}
	public String getMax_val() {
		return max_val;
	}
	public void setMax_val(String max_val) {
		this.max_val = max_val;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Stores the timestamps, title and bounds; tmid stays 0 and value stays null until set
	 * elsewhere.
	 */
	public TrackMeal(int id,String createdAt,String updatedAt, boolean isActive,  String title,
			String min_val, String max_val, String unit) {
		
		this.createdAt=createdAt;
		this.updatedAt=updatedAt;
		this.title=title;
		this.min_val=min_val;
		this.max_val=max_val;
	
	}

	@Override
	public void loadJSON(JSONObject object) throws JSONException {
		// Each get call throws JSONException when its key is absent or its value cannot be
		// converted, leaving the fields read before it already assigned.
		tmid=object.getInt("id");
		createdAt=object.getString("created_at");
		// replace rewrites every 'Z' in the string, so 12:30:00Z becomes 12:30:00+00:00.
		createdAt = createdAt.replace("Z", "+00:00");
		updatedAt=object.getString("updated_at");
		updatedAt = updatedAt.replace("Z", "+00:00");
		value=object.getString("value");
		tmMealId=object.getString("meal_id");
		tm_var_id=object.getString("trackable_variable_id");
		
	}

	
}
