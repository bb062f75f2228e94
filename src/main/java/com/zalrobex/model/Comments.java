package com.zalrobex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment attached to a server record, filled either by the constructor or by loadJSON. Timestamps
 * are kept as strings. localId and commentImageUrl are not part of the JSON keys read here.
 */
public class Comments implements JSONServerObject {
    String replyToId;
    boolean readByUser;
    String createdAt;
    public String commentableType;
    String updatedAt;
    String deletedAt;
    int commentableId;
    public boolean needsFollowup;
    int id;
    public String content;
    String targetDate;
    int authorId;
    public String commentImageUrl;
    
    /**
     * commentImageUrl and localId are not set and stay null and 0.
     */
    public Comments(String replyToId, boolean readByUser, String createdAt,
            String commentableType, String updatedAt, String deletedAt,
            int commentableId, boolean needsFollowup, int id, String content,
            String targetDate, int authorId) {
        super();
        this.replyToId = replyToId;
        this.readByUser = readByUser;
        this.createdAt = createdAt;
        this.commentableType = commentableType;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
        this.commentableId = commentableId;
        this.needsFollowup = needsFollowup;
        this.id = id;
        this.content = content;
        this.targetDate = targetDate;
        this.authorId = authorId;
    }
    
    public Comments() {
    }

    /**
     * @return the replyToId
     */
    public String getReplyToId() {
        return replyToId;
    }
    /**
     * @param replyToId the replyToId to set
     */
    public void setReplyToId(String replyToId) {
        this.replyToId = replyToId;
    }
    /**
     * @return the readByUser
     */
    public boolean isReadByUser() {
        return readByUser;
    }
    /**
     * @param readByUser the readByUser to set
     */
    public void setReadByUser(boolean readByUser) {
        this.readByUser = readByUser;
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
     * @return the commentableType
     */
    public String getCommentableType() {
        return commentableType;
    }
    /**
     * @param commentableType the commentableType to set
     */
    public void setCommentableType(String commentableType) {
        this.commentableType = commentableType;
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
     * @return the commentableId
     */
    public int getCommentableId() {
        return commentableId;
    }
    /**
     * @param commentableId the commentableId to set
     */
    public void setCommentableId(int commentableId) {
        this.commentableId = commentableId;
    }
    /**
     * @return the needsFollowup
     */
    public boolean isNeedsFollowup() {
        return needsFollowup;
    }
    /**
     * @param needsFollowup the needsFollowup to set
     */
    public void setNeedsFollowup(boolean needsFollowup) {
        this.needsFollowup = needsFollowup;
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
     * @return the content
     */
    public String getContent() {
        return content;
    }
    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }
    /**
     * @return the targetDate
     */
    public String getTargetDate() {
        return targetDate;
    }
    /**
     * @param targetDate the targetDate to set
     */
    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }
    /**
     * @return the authorId
     */
    public int getAuthorId() {
        return authorId;
    }
    /**
     * @param authorId the authorId to set
     */
    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    /**
     * Every key read here is required. A missing key, or a value of the wrong type, throws
     * JSONException after the earlier fields have already been overwritten, so the object can be
     * left partly updated.
     */
    @Override
    public void loadJSON(JSONObject object) throws JSONException {
        replyToId = object.getString("reply_to_id");
        readByUser = object.getBoolean("read_by_user");
        createdAt = object.getString("created_at");
        // Rewrites a trailing UTC marker as a numeric offset. For example, "2013-05-01T08:30:00Z"
        // becomes "2013-05-01T08:30:00+00:00". The same rewrite is applied to updatedAt, deletedAt
        // and targetDate.
        createdAt = createdAt.replace("Z", "+00:00");
        commentableType = object.getString("commentable_type");
        updatedAt = object.getString("updated_at");
        updatedAt = updatedAt.replace("Z", "+00:00");
        deletedAt = object.getString("deleted_at");
        deletedAt = deletedAt.replace("Z", "+00:00");
        commentableId = object.getInt("commentable_id");
        needsFollowup = object.getBoolean("needs_followup");
        id = object.getInt("id");
        content = object.getString("content");
        targetDate = object.getString("target_date");
        targetDate = targetDate.replace("Z", "+00:00");
        authorId = object.getInt("author_id");
        
        // The JSON carries no image URL, so any value set earlier is replaced by an empty string
        // rather than null.
        commentImageUrl = "";
    }

    /**
     * Never read from or written by loadJSON, so it survives a reload with the same value.
     */
    int localId;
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
     * @return the commentImageUrl
     */
    public String getCommentImageUrl() {
        return commentImageUrl;
    }

    /**
     * @param commentImageUrl the commentImageUrl to set
     */
    public void setCommentImageUrl(String commentImageUrl) {
        this.commentImageUrl = commentImageUrl;
    }

}
