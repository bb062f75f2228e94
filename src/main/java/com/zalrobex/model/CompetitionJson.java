package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Competition record read from server JSON. localId and companyId are only set through their
 * setters.
 */
public class CompetitionJson implements JSONServerObject {

    String cmpRules;
    String cmpCreatedAt;
    String cmpStartDt;
    String cmpEndDt;
    String cmpUpdtAt;
    int cmpId;
    String cmpName;
    int cmpOwnrId;
    int localId;
    int companyId;
    
    /**
     * @return the cmpRules
     */
    public String getCmpRules() {
        return cmpRules;
    }

    /**
     * @param cmpRules the cmpRules to set
     */
    public void setCmpRules(String cmpRules) {
        this.cmpRules = cmpRules;
    }

    /**
     * @return the cmpCreatedAt
     */
    public String getCmpCreatedAt() {
        return cmpCreatedAt;
    }

    /**
     * @param cmpCreatedAt the cmpCreatedAt to set
     */
    public void setCmpCreatedAt(String cmpCreatedAt) {
        this.cmpCreatedAt = cmpCreatedAt;
    }

    /**
     * @return the cmpStartDt
     */
    public String getCmpStartDt() {
        return cmpStartDt;
    }

    /**
     * @param cmpStartDt the cmpStartDt to set
     */
    public void setCmpStartDt(String cmpStartDt) {
        this.cmpStartDt = cmpStartDt;
    }

    /**
     * @return the cmpEndDt
     */
    public String getCmpEndDt() {
        return cmpEndDt;
    }

    /**
     * @param cmpEndDt the cmpEndDt to set
     */
    public void setCmpEndDt(String cmpEndDt) {
        this.cmpEndDt = cmpEndDt;
    }

    /**
     * @return the cmpUpdtAt
     */
    public String getCmpUpdtAt() {
        return cmpUpdtAt;
    }

    /**
     * @param cmpUpdtAt the cmpUpdtAt to set
     */
    public void setCmpUpdtAt(String cmpUpdtAt) {
        this.cmpUpdtAt = cmpUpdtAt;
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
     * @return the companyId
     */
    public int getCompanyId() {
        return companyId;
    }

    /**
     * @param companyId the companyId to set
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * @return the cmpId
     */
    public int getCmpId() {
        return cmpId;
    }

    /**
     * @param cmpId the cmpId to set
     */
    public void setCmpId(int cmpId) {
        this.cmpId = cmpId;
    }

    /**
     * @return the cmpName
     */
    public String getCmpName() {
        return cmpName;
    }

    /**
     * @param cmpName the cmpName to set
     */
    public void setCmpName(String cmpName) {
        this.cmpName = cmpName;
    }

    /**
     * @return the cmpOwnrId
     */
    public int getCmpOwnrId() {
        return cmpOwnrId;
    }

    /**
     * @param cmpOwnrId the cmpOwnrId to set
     */
    public void setCmpOwnrId(int cmpOwnrId) {
        this.cmpOwnrId = cmpOwnrId;
    }

    /**
     * Reads eight required keys. A missing or mistyped key throws JSONException, leaving any
     * fields assigned before it already changed. localId and companyId are not touched. Unlike
     * Comments, Exercise and Meal, the timestamps are stored exactly as received, without
     * rewriting "Z" to "+00:00".
     */
    @Override
    public void loadJSON(JSONObject object) throws JSONException
    {
        cmpCreatedAt = object.getString("created_at");
        cmpEndDt = object.getString("end_date");
        cmpId = object.getInt("id");
        cmpName = object.getString("name");
        cmpOwnrId = object.getInt("owner_id");
        cmpStartDt = object.getString("start_date");
        cmpUpdtAt = object.getString("updated_at");
        cmpRules = object.getString("rules");
    }
    
}
