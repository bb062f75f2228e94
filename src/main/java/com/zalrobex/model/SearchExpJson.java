/*
 * Holds one expert's profile from the search results, filled by loadJSON and read through plain
 * getters and setters. Some JSON keys differ from the field names: first_name, last_name,
 * photo_url and education fill fname, lname, photo and degree.
 */
package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One expert found by the expert search (a "user" object of GET experts). The text fields are
 * never null after loadJSON: a missing key gives "". speciality is a "#"-separated list.
 * photo and searchImageUrl both hold the photo URL. localId is set only through its setter.
 */
public class SearchExpJson implements JSONServerObject {

	/**
	 * The server's "id", the only key that loadJSON requires.
	 */
	int searchId;
	int localId;
	/**
	 * Starting at "" keeps the texts non-null even for an object that was never loaded, unless a
	 * setter is given null.
	 */
	String fname = "";
	String lname = "";
	String email = "";
	String photo = "";
	String searchImageUrl = "";
	String speciality = "";
	String degree = "";
	String intro = "";
	String description = "";
	String city = "";
	String state = "";
	String zipcode = "";
	String facebook = "";
	String twitter = "";
	String linkedin = "";

	public int getSearchId() {
		return searchId;
	}

	public void setSearchId(int searchId) {
		this.searchId = searchId;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSearchImageUrl() {
		return searchImageUrl;
	}

	public void setSearchImageUrl(String searchImageUrl) {
		this.searchImageUrl = searchImageUrl;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getLinkedin() {
		return linkedin;
	}

	public void setLinkedin(String linkedin) {
		this.linkedin = linkedin;
	}

	/**
	 * "id" is required; every other key may be missing and then reads as "". A JSON null reads
	 * as "null".
	 */
	@Override
	public void loadJSON(JSONObject object) throws JSONException {
		// Read first, so a missing or non-numeric id throws before any other field changes, and
		// the object keeps its old values.
		searchId = object.getInt("id");
		fname = object.optString("first_name", "");
		lname = object.optString("last_name", "");
		email = object.optString("email", "");
		photo = object.optString("photo_url", "");
		// Both fields refer to the same string; a later setPhoto does not change searchImageUrl.
		searchImageUrl = photo;
		// Kept whole as sent; no splitting on # happens here.
		speciality = object.optString("speciality", "");
		degree = object.optString("education", "");
		intro = object.optString("intro", "");
		description = object.optString("description", "");
		city = object.optString("city", "");
		state = object.optString("state", "");
		zipcode = object.optString("zipcode", "");
		facebook = object.optString("facebook", "");
		twitter = object.optString("twitter", "");
		linkedin = object.optString("linkedin", "");
	}
}
