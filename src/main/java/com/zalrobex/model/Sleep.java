package com.zalrobex.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One night's sleep. Like Weight, loadJSON keeps the server date in the string slDate and never
 * touches date, so date stays null until set.
 */
public class Sleep implements Measurement
{

	private int id;
	int localId;
	private double sleep;
	String createdDate;
	String updatedDate;
	private Date date;
	String slDate;
	int userId;

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public double getValue() {
		return sleep;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setSleep(double sleep) {
		this.sleep = sleep;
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

	public String getSlDate() {
		return slDate;
	}

	public void setSlDate(String slDate) {
		this.slDate = slDate;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Reads a "sleep" object. "amount" is read as a double; a missing key throws JSONException
	 * after the earlier fields have changed. The "Z" suffix of the dates becomes "+00:00".
	 */
	public void loadJSON(JSONObject object) throws JSONException {
		createdDate = object.getString("created_at").replace("Z", "+00:00");
		updatedDate = object.getString("updated_at").replace("Z", "+00:00");
		sleep = object.getDouble("amount");
		slDate = object.getString("date").replace("Z", "+00:00");
		id = object.getInt("id");
		userId = object.getInt("user_id");
	}

}
