package com.zalrobex.dao.sqlite;

import com.zalrobex.database.Database;
import com.zalrobex.model.LeaderJson;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderDAO{

	private Database database;
	private static final String[] ALL_COLUMNS = new String[]{ "*" };
	
	public LeaderDAO(Database db){
		this.database = db;
	}
	
	/**
	 * Converts each object in a leaderboard JSON array straight into a LeaderJson through
	 * loadJSON, keeping array order and using no wrapper key. On a JSONException parsing stops,
	 * and the list holds only the leaders read before the failure.
	 */
	public LinkedList<LeaderJson> getLeadersFromJson(JSONArray jrLeaderboard){
		
		LinkedList<LeaderJson> leaders = new  LinkedList<LeaderJson>();
		try{
				
				for(int i=0;i<jrLeaderboard.length();i++)
				{ 
					JSONObject leaderObject = jrLeaderboard.getJSONObject(i);
					LeaderJson c=new LeaderJson();
					c.loadJSON(leaderObject);
					leaders.add(c);
				}			
				
		}catch(JSONException e){
			e.printStackTrace();
		}
		return leaders;
	}
	
	
}
