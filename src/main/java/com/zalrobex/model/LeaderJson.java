package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboard entry read from server JSON. localId is set only through its setter.
 */
public class LeaderJson implements JSONServerObject {

    int ldrRank;
    int ldrId;
    String ldrImageUrl;
    String ldrName;
    int ldrTotScore;
    int localId;
    /**
     * @return the ldrImageUrl
     */
    public String getLdrImageUrl() {
        return ldrImageUrl;
    }
    /**
     * @param ldrImageUrl the ldrImageUrl to set
     */
    public void setLdrImageUrl(String ldrImageUrl) {
        this.ldrImageUrl = ldrImageUrl;
    }

  
    /**
     * @return the localId
     */
    public int getLocalId() {
        return localId;
    }
    /**
     * @param localId the localId to set
     */
    public void setLocalId(int localId) {
        this.localId = localId;
    }
    /**
     * @return the ldrRank
     */
    public int getLdrRank() {
        return ldrRank;
    }
    /**
     * @param ldrRank the ldrRank to set
     */
    public void setLdrRank(int ldrRank) {
        this.ldrRank = ldrRank;
    }
    /**
     * @return the ldrId
     */
    public int getLdrId() {
        return ldrId;
    }
    /**
     * @param ldrId the ldrId to set
     */
    public void setLdrId(int ldrId) {
        this.ldrId = ldrId;
    }
    /**
     * @return the ldrName
     */
    public String getLdrName() {
        return ldrName;
    }
    /**
     * @param ldrName the ldrName to set
     */
    public void setLdrName(String ldrName) {
        this.ldrName = ldrName;
    }
    /**
     * @return the ldrTotScore
     */
    public int getLdrTotScore() {
        return ldrTotScore;
    }
    /**
     * @param ldrTotScore the ldrTotScore to set
     */
    public void setLdrTotScore(int ldrTotScore) {
        this.ldrTotScore = ldrTotScore;
    }
    /**
     * rank, id, name and total_score are required and throw JSONException when missing. localId is
     * not touched.
     */
    @Override
    public void loadJSON(JSONObject object) throws JSONException 
    {
        ldrRank = object.getInt("rank");
        ldrId = object.getInt("id");
        
        // The photo is optional. When absent, ldrImageUrl keeps its previous value, which is null
        // on a fresh object, and is not reset to an empty string.
        if(object.has("photo_url"))
            ldrImageUrl = object.getString("photo_url");
        
        ldrName = object.getString("name");
        ldrTotScore = object.getInt("total_score");
    }
    
}
