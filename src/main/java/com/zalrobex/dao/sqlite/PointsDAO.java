/*
 * Converts each object in a points JSON array straight into a PointsJson through loadJSON, keeping
 * array order. On a JSONException parsing stops, and the returned list holds only the entries read
 * before the failure.
 */
package com.zalrobex.dao.sqlite;

import com.zalrobex.database.Database;
import com.zalrobex.model.PointsJson;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsDAO{

	private Database database;
	private static final String[] ALL_COLUMNS = new String[]{ "*" };
	
	public PointsDAO(Database db){
		this.database = db;
	}
	
	public LinkedList<PointsJson> getPointsFromJson(JSONArray jrPoints){
		
		LinkedList<PointsJson> points = new  LinkedList<PointsJson>();
		try{
				
				for(int i=0;i<jrPoints.length();i++)
				{ 
					JSONObject pointsObject = jrPoints.getJSONObject(i);
					PointsJson c=new PointsJson();
					c.loadJSON(pointsObject);
					points.add(c);
				}			
				
		}catch(JSONException e){
			e.printStackTrace();
		}
		return points;
	}
	
	
}
