/*
 * Holds one trackable variable's settings as plain fields. They are filled either one by one
 * through the setters or all at once from a server JSON object by loadJSON. The text fields start
 * as "", but any setter can still store null. getGoal alone turns a stored null into "". loadJSON
 * fills every field except localId, which only setLocalId changes.
 */
package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trackable variable (calories, carbs...), as stored in trackvar_table. The goal is the daily
 * goal as text; "", "null" and "0" mean no goal. A budget goal is one to stay under.
 */
public class TVariable implements JSONServerObject {

	/**
	 * id is the server's id and is overwritten by loadJSON; localId is kept apart from it.
	 */
	int id;
	int localId;
	String title = "";
	String unit = "";
	String min_val = "";
	String max_val = "";
	String goal = "";
	boolean active;
	boolean budgetGl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	/**
	 * Never null: an unset goal is "".
	 */
	public String getGoal() {
		// setGoal accepts null, so this check is what keeps the getter's promise; the other text
		// getters return whatever was set, null included.
		return goal == null ? "" : goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isBudgetGl() {
		return budgetGl;
	}

	public void setBudgetGl(boolean budgetGl) {
		this.budgetGl = budgetGl;
	}

	/**
	 * Reads a "trackable_variable" object (also the items of user.trackable_variables). Every
	 * key is required; a JSON null text value is read as "null". localId is not touched.
	 */
	@Override
	public void loadJSON(JSONObject object) throws JSONException {
		// Keys are read in this order, and the first missing one throws JSONException. The fields
		// read before it are already overwritten, so a failed load can leave the object half
		// updated.
		id = object.getInt("id");
		title = object.getString("title");
		unit = object.getString("unit");
		min_val = object.getString("min_value");
		max_val = object.getString("max_value");
		goal = object.getString("goal");
		budgetGl = object.getBoolean("budget_goal");
		active = object.getBoolean("active");
	}
}
