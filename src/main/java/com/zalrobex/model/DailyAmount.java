/*
 * Holds one daily numeric reading with its server and local ids; loadJSON fills it from JSON, and
 * it is read as a Measurement through getDate and getValue.
 */
package com.zalrobex.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's reading that the server keeps as "amount": what Steps and Sleep share. Like Weight,
 * loadJSON keeps the server date in a string and never touches date, so date stays null until
 * set.
 */
public abstract class DailyAmount implements Measurement
{

	private int id;
	/**
	 * Package-visible, so subclasses and other classes in this package can set them directly.
	 */
	int localId;
	double amount;
	String createdDate;
	String updatedDate;
	private Date date;
	String dayDate;
	int userId;

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public double getValue() {
		return amount;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Reads a "step" or "sleep" object. A missing key throws JSONException after the earlier
	 * fields have changed. The "Z" suffix of the dates becomes "+00:00".
	 */
	public void loadJSON(JSONObject object) throws JSONException {
		// replace changes every Z in the string, not only a final one.
		createdDate = object.getString("created_at").replace("Z", "+00:00");
		updatedDate = object.getString("updated_at").replace("Z", "+00:00");
		amount = object.getDouble("amount");
		dayDate = object.getString("date").replace("Z", "+00:00");
		// localId is not part of the JSON and keeps whatever value it had.
		id = object.getInt("id");
		userId = object.getInt("user_id");
	}

}
