/*
 * Holds the plain data for one comments-list row: local id, avatar URL and its type, comment text,
 * display date, read flag as text, and attached image URL.
 */
package com.galrano.zalrobex.android;

public class CommentsListData {
    
     public static class MyData {
        
        public int autoIncrementId;
        public String imageUrl = null;
        public String photoType;
        public String commentsContent = null;
        public String commentsDate = null;
        public String readByUser = null;
        public String commentImageUrl;

        /**
         * The url parameter fills imageUrl, and photoType comes last.
         */
        public MyData(int autoIncrementId, String url, String content, String date, String readByUser, String commentImageUrl, String photoType) {
            this.imageUrl = url;
            this.commentsContent = content;
            this.commentsDate = date;
            this.readByUser = readByUser;
            this.autoIncrementId = autoIncrementId;
            this.commentImageUrl = commentImageUrl;
            this.photoType = photoType;
        }
    }
}
