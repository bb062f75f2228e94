/*
 * Holds one weight entry that loadJSON fills from a server JSON object, with the Measurement
 * methods exposing its date and amount. getDate returns the Date given to setDate, which loadJSON
 * does not touch; the entry date from JSON is kept only as the string wtDate. All three timestamp
 * strings have each 'Z' rewritten as +00:00.
 */
package com.zalrobex.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Weight implements Measurement
{

	  private int id;
	  int localId;
	  private double weight;
	  String createdDate;
	  String updatedDate;
	  private Date date;
	  String wtDate;
	  String sourceApi;
	  int userId;
	
	@Override
	public Date getDate() {
		 return date;
	}

	@Override
	public double getValue() {
		return weight;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public void setWeight(double weight) {
		this.weight = weight;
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

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getWtDate() {
		return wtDate;
	}

	public void setWtDate(String wtDate) {
		this.wtDate = wtDate;
	}

	public String getSourceApi() {
		return sourceApi;
	}

	public void setSourceApi(String sourceApi) {
		this.sourceApi = sourceApi;
	}

	

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Reads keys in order, so a missing key or unconvertible value throws JSONException partway
	 * and leaves the earlier fields updated. id comes from the server, while localId is set only
	 * through setLocalId.
	 */
	public void loadJSON(JSONObject object) throws JSONException {
		
		
		      createdDate = object.getString("created_at");
		      createdDate = createdDate.replace("Z", "+00:00");
		      updatedDate = object.getString("updated_at");
		      updatedDate = updatedDate.replace("Z", "+00:00");
		      // getDouble also accepts an integer amount, so 70 is stored as 70.0.
		      weight = object.getDouble("amount");
		      wtDate = object.getString("date");
		      wtDate = wtDate.replace("Z", "+00:00");
		      id = object.getInt("id");
		      sourceApi = object.getString("source_api");
		      userId = object.getInt("user_id");
		    
		  }

}
