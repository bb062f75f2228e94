package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point total record. loadJSON fills only ptDate and ptScore; the remaining fields are set only
 * through setters.
 */
public class PointsJson implements JSONServerObject {

    int ptId;
    String ptTotType;
    String ptCreatedAt;
    String ptUpdatedAt;
    String ptDate;
    int ptScore;
    int localId;
    int cmp_part_id;
    /**
     * @return the cmp_part_id
     */
    public int getCmp_part_id() {
        return cmp_part_id;
    }
    /**
     * @param cmp_part_id the cmp_part_id to set
     */
    public void setCmp_part_id(int cmp_part_id) {
        this.cmp_part_id = cmp_part_id;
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
     * @return the ptId
     */
    public int getPtId() {
        return ptId;
    }
    /**
     * @param ptId the ptId to set
     */
    public void setPtId(int ptId) {
        this.ptId = ptId;
    }
    /**
     * @return the ptTotType
     */
    public String getPtTotType() {
        return ptTotType;
    }
    /**
     * @param ptTotType the ptTotType to set
     */
    public void setPtTotType(String ptTotType) {
        this.ptTotType = ptTotType;
    }
    /**
     * @return the ptScore
     */
    public int getPtScore() {
        return ptScore;
    }
    /**
     * @param ptScore the ptScore to set
     */
    public void setPtScore(int ptScore) {
        this.ptScore = ptScore;
    }
    /**
     * @return the ptCreatedAt
     */
    public String getPtCreatedAt() {
        return ptCreatedAt;
    }
    /**
     * @param ptCreatedAt the ptCreatedAt to set
     */
    public void setPtCreatedAt(String ptCreatedAt) {
        this.ptCreatedAt = ptCreatedAt;
    }
    
    /**
     * @return the ptUpdatedAt
     */
    public String getPtUpdatedAt() {
        return ptUpdatedAt;
    }
    /**
     * @param ptUpdatedAt the ptUpdatedAt to set
     */
    public void setPtUpdatedAt(String ptUpdatedAt) {
        this.ptUpdatedAt = ptUpdatedAt;
    }
    /**
     * @return the ptDate
     */
    public String getPtDate() {
        return ptDate;
    }
    /**
     * @param ptDate the ptDate to set
     */
    public void setPtDate(String ptDate) {
        this.ptDate = ptDate;
    }
    /**
     * ptId, ptTotType, ptCreatedAt, ptUpdatedAt, cmp_part_id and localId are not touched, so a
     * reload keeps their old values.
     */
    @Override
    public void loadJSON(JSONObject object) throws JSONException 
    {
        // Values come from the nested "point_total" object, not the top level. A missing key, or a
        // value that is not an object, throws JSONException before anything is assigned.
        JSONObject pointTotal = object.getJSONObject("point_total");
        
        // Stored as received, with no "Z" to "+00:00" rewrite, unlike the other model timestamps.
        ptDate = pointTotal.getString("date");
        ptScore = pointTotal.getInt("score");
    }
    
}
