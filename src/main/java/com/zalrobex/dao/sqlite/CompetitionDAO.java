/*
 * Turns a JSON array from a competitions response into CompetitionJson objects. It unwraps each
 * element's nested "competition" object and lets CompetitionJson.loadJSON fill the fields, keeping
 * array order. A JSONException raised while reading, such as an element without that key, ends the
 * loop, and the entries parsed before it are still returned.
 */
package com.zalrobex.dao.sqlite;

import com.zalrobex.database.Database;
import com.zalrobex.model.CompetitionJson;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionDAO{

	private Database database;
	private static final String[] ALL_COLUMNS = new String[]{ "*" };
	
	public CompetitionDAO(Database db){
		this.database = db;
	}
	
	public LinkedList<CompetitionJson> getCompetitionsFromJson(JSONArray jrCompetitions){
		
		LinkedList<CompetitionJson> competitions = new  LinkedList<CompetitionJson>();
		try{
				
				for(int i=0;i<jrCompetitions.length();i++)
				{ 
					JSONObject competitionObject = jrCompetitions.getJSONObject(i).getJSONObject("competition");
					CompetitionJson c=new CompetitionJson();
					c.loadJSON(competitionObject);
					competitions.add(c);
					
				}			
				
		}catch(JSONException e){
			e.printStackTrace();
		}
		return competitions;
	}
	
}
