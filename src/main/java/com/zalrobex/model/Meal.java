package com.zalrobex.model;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meal entry read from server JSON, with nested comments, its first photo and its first share.
 * tvars, dtMealDate and localId are never filled by loadJSON.
 */
public class Meal implements JSONServerObject {

    int rating;
    String createdAt;
    boolean isPublic;
    String title;
    String deletedAt;
    String updatedAt;
    String description;
    String strMealdate;
    Date dtMealDate;
    int id;
    String reviewed;
    int userId;
    int localId; 
    String imagePath;
    String bigImagePath;
    public Comments[] comments;
    /**
     * No method in this class assigns this array. It stays null unless set from outside.
     */
    public TrackMeal[] tvars;
    private String externalId;
    private String sysName;
    
    /**
     * @return the externalId
     */
    public String getExternalId() {
        return externalId;
    }



    /**
     * @param externalId the externalId to set
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }



    /**
     * @return the sysName
     */
    public String getSysName() {
        return sysName;
    }



    /**
     * @param sysName the sysName to set
     */
    public void setSysName(String sysName) {
        this.sysName = sysName;
    }



    public Meal() {
    }
    
    /**
     * bigImagePath, comments, tvars, externalId, sysName and localId are not set here and keep
     * their defaults. dtMealDt is stored as given, not parsed from mealDate.
     */
    public Meal(int rating, String createdDate, boolean isPublic,
            String title, String deletedDate, String updatedDate,
            String description, String mealDate, int id, String reviewed,
            int userId, String imagePath, Date dtMealDt) {
        super();
        this.rating = rating;
        this.createdAt = createdDate;
        this.isPublic = isPublic;
        this.title = title;
        this.deletedAt = deletedDate;
        this.updatedAt = updatedDate;
        this.description = description;
        this.strMealdate = mealDate;
        this.dtMealDate = dtMealDt;
        this.id = id;
        this.reviewed = reviewed;
        this.userId = userId;
        this.imagePath = imagePath;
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
     * @return the createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdDate the createdAt to set
     */
    public void setCreatedAt(String createdDate) {
        this.createdAt = createdDate;
    }

    /**
     * @return the isPublic
     */
    public boolean isIsPublic() {
        return isPublic;
    }

    /**
     * @param isPublic the isPublic to set
     */
    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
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
     * @return the deletedAt
     */
    public String getDeletedAt() {
        return deletedAt;
    }

    /**
     * @param deletedDate the deletedAt to set
     */
    public void setDeletedAt(String deletedDate) {
        this.deletedAt = deletedDate;
    }

    /**
     * @return the updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedDate the updatedAt to set
     */
    public void setUpdatedAt(String updatedDate) {
        this.updatedAt = updatedDate;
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
     * @return the strMealdate
     */
    public String getStrMealdate() {
        return strMealdate;
    }

    /**
     * @param mealDate the strMealdate to set
     */
    public void setStrMealdate(String mealDate) {
        this.strMealdate = mealDate;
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
     * @return the imagePath
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * @param imagePath the imagePath to set
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * @return the bigImagePath
     */
    public String getBigImagePath() {
        return bigImagePath;
    }

    /**
     * @param bigImagePath the bigImagePath to set
     */
    public void setBigImagePath(String bigImagePath) {
        this.bigImagePath = bigImagePath;
    }
    
    /**
     * @return the dtMealDate
     */
    public Date getDtMealDate() {
        return dtMealDate;
    }

    /**
     * @param dtMealDate the dtMealDate to set
     */
    public void setDtMealDate(Date dtMealDate) {
        this.dtMealDate = dtMealDate;
    }

    /**
     * Every key up to "shares" is required. A missing key throws JSONException part way through,
     * leaving earlier fields overwritten.
     */
    @Override
    public void loadJSON(JSONObject object) throws JSONException 
    {
        this.rating = object.getInt("rating");
        this.createdAt = object.getString("created_at");
        // Same "Z" to "+00:00" rewrite as in Comments. For example, "2013-05-01T08:30:00Z" becomes
        // "2013-05-01T08:30:00+00:00". It is also applied to deletedAt, updatedAt and the meal
        // date.
        this.createdAt = this.createdAt.replace("Z", "+00:00");
        this.isPublic = object.getBoolean("public");
        this.title = object.getString("title");
        this.deletedAt = object.getString("deleted_at");
        this.deletedAt = this.deletedAt.replace("Z", "+00:00");
        this.updatedAt = object.getString("updated_at");
        this.updatedAt = this.updatedAt.replace("Z", "+00:00");
        this.strMealdate = object.getString("date");
        this.strMealdate = this.strMealdate.replace("Z", "+00:00");
        this.id = object.getInt("id");
        this.reviewed = object.getString("reviewed");
        this.userId = object.getInt("user_id");
        this.description = object.getString("description");
        
        // "comments" must be present as an array. An empty array yields a zero-length array, never
        // null.
        JSONArray jsonArray = object.getJSONArray("comments");
        this.comments = new Comments[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) 
        {
            JSONObject anObj = jsonArray.getJSONObject(i);

            // Filled inline like Comments.loadJSON, but commentImageUrl is left null here instead
            // of empty.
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
        
        JSONArray photos = object.getJSONArray("photos");
        
        // With no photos, both paths become empty strings rather than null.
        if(photos.length() == 0)
        {
            this.imagePath = "";
            this.bigImagePath = "";
        } else {
            // Only the first photo is used, and both photo_url and photo_url_big must exist in it.
            // Any further photos are ignored.
            this.imagePath = photos.getJSONObject(0).getString("photo_url");
            this.bigImagePath = photos.getJSONObject(0).getString("photo_url_big");
        }
        
        // "shares" must be present as an array. Only its first entry is read. When the array is
        // empty, externalId and sysName keep their previous values, which are null on a fresh
        // object.
        JSONArray shares = object.getJSONArray("shares");
        
        if(shares.length() != 0)
        {
            this.externalId = shares.getJSONObject(0).getString("external_id");
            this.sysName = shares.getJSONObject(0).getString("system_name");
        }
    }
    
    /**
     * JSON serialization of a meal is not implemented; always returns null.
     * 
     * @return
     * @throws JSONException
     */
    public JSONObject toJSON() throws JSONException {

        return null;
    }
}
