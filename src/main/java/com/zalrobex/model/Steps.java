package com.zalrobex.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's step count. Like Weight, loadJSON keeps the server date in the string stDate and
 * never touches date, so date stays null until set.
 */
public class Steps implements Measurement
{

	private int id;
	int localId;
	private int steps;
	String createdDate;
	String updatedDate;
	private Date date;
	String stDate;
	int userId;

	@Override
	public Date getDate() {
		return date;
	}

	/**
	 * The step count widened to double.
	 */
	@Override
	public double getValue() {
		return steps;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public String getStDate() {
		return stDate;
	}

	public void setStDate(String stDate) {
		this.stDate = stDate;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Reads a "step" object. "amount" is read as an int; a missing key throws JSONException
	 * after the earlier fields have changed. The "Z" suffix of the dates becomes "+00:00".
	 */
	public void loadJSON(JSONObject object) throws JSONException {
		createdDate = object.getString("created_at").replace("Z", "+00:00");
		updatedDate = object.getString("updated_at").replace("Z", "+00:00");
		steps = object.getInt("amount");
		stDate = object.getString("date").replace("Z", "+00:00");
		id = object.getInt("id");
		userId = object.getInt("user_id");
	}

}
