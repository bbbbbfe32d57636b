/*
 * Holds a video list response: a status flag, a message and a list of Data entries, each
 * describing one video by id, author and author icon, video source, poster, notes, like and
 * comment counts and an isMyLike int. All members are plain getters and setters with no checks.
 */
package com.quicksdk.videoplay;

import java.util.List;

public class VideoData {
    /**
     * Unset fields keep Java defaults: status false, data and message null, so callers must
     * null-check getData.
     */
    private boolean status;
    private List<Data> data;
    private String message;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<Data> getData() {
        return this.data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Data is an inner class, not static, so each instance keeps a reference to a VideoData and
     * outside code must create one as outer.new Data().
     */
    public class Data {
        private String autherIcon;

        private String id;
        private String auther;
        private String videoSrc;
        private String notes;
        private int likeNum;
        /**
         * commentNum is a String while likeNum is an int, so comment counts keep the text as
         * supplied and need parsing before arithmetic.
         */
        private String commentNum;
        private String poster;

        /**
         * An int rather than a boolean; it stays 0 until setIsMyLike is called.
         */
        private int isMyLike;

        public int getIsMyLike() {
            return isMyLike;
        }

        public void setIsMyLike(int isMyLike) {
            this.isMyLike = isMyLike;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        public void setCommentNum(String commentNum) {
            this.commentNum = commentNum;
        }

        public String getCommentNum() {
            return this.commentNum;
        }


        public void setAuther(String auther) {
            this.auther = auther;
        }

        public String getAuther() {
            return this.auther;
        }

        public void setVideoSrc(String videoSrc) {
            this.videoSrc = videoSrc;
        }

        public String getVideoSrc() {
            return this.videoSrc;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getNotes() {
            return this.notes;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public String getPoster() {
            return this.poster;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public int getLikeNum() {
            return this.likeNum;
        }

        public void setAutherIcon(String autherIcon) {
            this.autherIcon = autherIcon;
        }

        public String getAutherIcon() {
            return this.autherIcon;
        }

    }
}
