package com.zalrobex.model;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exercise entry read from server JSON, together with its nested comments. dtExDate and localId
 * are never derived from the JSON and must be set separately.
 */
public class Exercise implements JSONServerObject {
    private int id;
    private String title;
    private String description;
    private String strExDate;
    private Date dtExDate;
    private int userId;
    private String createdAt;
    private String updatedAt;
    private String kind;
    private String reviewed;
    private int localId;
    private int rating;
    private String deletedAt;
    private boolean isPublic;
    public Comments[] comments;
    private String extSysName;
    private String imgUrl;
    
    /**
     * @return the extSysName
     */
    public String getExtSysName() {
        return extSysName;
    }

    /**
     * @param extSysName the extSysName to set
     */
    public void setExtSysName(String extSysName) {
        this.extSysName = extSysName;
    }

    /**
     * dtExDate is taken as given and is not parsed from strExdate. comments, imgUrl, extSysName
     * and deletedAt stay null.
     */
    public Exercise(int id, String title, String description,
            String strExdate, int userId, String createdAt, String updatedAt,
            String kind, Date dtExDate) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.strExDate = strExdate;
        this.dtExDate = dtExDate;
        this.userId = userId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.kind = kind;
    }
    
    public Exercise() {
    }
    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @return the strExDate
     */
    public String getStrExDate() {
        return strExDate;
    }
    /**
     * @param strExdate the strExDate to set
     */
    public void setStrExDate(String strExdate) {
        this.strExDate = strExdate;
    }
    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }
    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
    /**
     * @return the createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }
    /**
     * @param createdAt the createdAt to set
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    /**
     * @return the updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }
    /**
     * @param updatedAt the updatedAt to set
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    /**
     * @return the kind
     */
    public String getKind() {
        return kind;
    }
    /**
     * @param kind the kind to set
     */
    public void setKind(String kind) {
        this.kind = kind;
    }
    /**
     * @return the reviewed
     */
    public String getReviewed() {
        return reviewed;
    }
    /**
     * @param reviewed the reviewed to set
     */
    public void setReviewed(String reviewed) {
        this.reviewed = reviewed;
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
     * @return the rating
     */
    public int getRating() {
        return rating;
    }
    /**
     * @param rating the rating to set
     */
    public void setRating(int rating) {
        this.rating = rating;
    }
    /**
     * @return the isPublic
     */
    public boolean isPublic() {
        return isPublic;
    }
    /**
     * @param isPublic the isPublic to set
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * @return the deletedAt
     */
    public String getDeletedAt() {
        return deletedAt;
    }

    /**
     * @param deletedAt the deletedAt to set
     */
    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * @return the dtExDate
     */
    public Date getDtExDate() {
        return dtExDate;
    }

    /**
     * @param dtExDate the dtExDate to set
     */
    public void setDtExDate(Date dtExDate) {
        this.dtExDate = dtExDate;
    }

    /**
     * @return the imgUrl
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * @param imgUrl the imgUrl to set
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * All keys are required except image_logo_url. A missing key throws JSONException part way
     * through, leaving earlier fields overwritten and comments possibly unchanged or partly
     * filled.
     */
    @Override
    public void loadJSON(JSONObject object) throws JSONException
    {
        this.rating = object.getInt("rating");
        this.kind = object.getString("kind");
        this.createdAt = object.getString("created_at");
        // Same "Z" to "+00:00" rewrite as in Comments. For example, "2013-05-01T08:30:00Z" becomes
        // "2013-05-01T08:30:00+00:00". It is also applied to updatedAt, deletedAt and the exercise
        // date.
        this.createdAt = this.createdAt.replace("Z", "+00:00");
        this.isPublic = object.getBoolean("public");
        this.title = object.getString("title");
        this.updatedAt = object.getString("updated_at");
        this.updatedAt = this.updatedAt.replace("Z", "+00:00");
        this.deletedAt = object.getString("deleted_at");
        this.deletedAt = this.deletedAt.replace("Z", "+00:00");
        this.strExDate = object.getString("date");
        this.strExDate = this.strExDate.replace("Z", "+00:00");
        this.id = object.getInt("id");
        this.reviewed = object.getString("reviewed");
        this.userId = object.getInt("user_id");
        this.description = object.getString("description");
        this.extSysName = object.getString("external_system_name");
        
        // The logo URL is optional. When the key is absent, imgUrl becomes an empty string, not
        // null, so callers can test it with isEmpty.
        if(object.has("image_logo_url"))
            this.imgUrl = object.getString("image_logo_url");
        else
            this.imgUrl = "";
        
        // "comments" must be present as an array. An empty array yields a zero-length Comments
        // array, never null.
        JSONArray jsonArray = object.getJSONArray("comments");
        
        this.comments = new Comments[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) 
        {
            JSONObject anObj = jsonArray.getJSONObject(i);

            // Comment fields are filled directly through package access, mirroring
            // Comments.loadJSON. Unlike that method, commentImageUrl is left null here instead of
            // empty, and localId stays 0.
            this.comments[i] = new Comments();
            this.comments[i].replyToId = anObj.getString("reply_to_id");
            this.comments[i].readByUser = anObj.getBoolean("read_by_user");
            this.comments[i].createdAt = anObj.getString("created_at");
            this.comments[i].createdAt = this.comments[i].createdAt.replace("Z", "+00:00");
            this.comments[i].commentableType = anObj.getString("commentable_type");
            this.comments[i].updatedAt = anObj.getString("updated_at");
            this.comments[i].updatedAt = this.comments[i].updatedAt.replace("Z", "+00:00");
            this.comments[i].deletedAt = anObj.getString("deleted_at");
            this.comments[i].deletedAt = this.comments[i].deletedAt.replace("Z", "+00:00");
            this.comments[i].commentableId = anObj.getInt("commentable_id");
            this.comments[i].needsFollowup = anObj.getBoolean("needs_followup");
            this.comments[i].id = anObj.getInt("id");
            this.comments[i].content = anObj.getString("content");
            this.comments[i].targetDate = anObj.getString("target_date");
            this.comments[i].targetDate = this.comments[i].targetDate.replace("Z", "+00:00");
            this.comments[i].authorId = anObj.getInt("author_id");
        }
    }
}
