package com.quicksdk.videoplay;

import java.util.List;

/**
 * Comments of a video (NetUtil.getCommit, NetUtil.postCommit), newest first. Parsed with fastjson,
 * so the classes keep public no-arg constructors and setters.
 */
public class CommitData {

    /**
     * Left null when the reply has no "data".
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Static, so fastjson can create it without an outer instance.
     */
    public static class Data {
        private String autherIcon;
        private String comment;
        private String sendNickName;

        public String getAutherIcon() {
            return autherIcon;
        }

        public void setAutherIcon(String autherIcon) {
            this.autherIcon = autherIcon;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getSendNickName() {
            return sendNickName;
        }

        public void setSendNickName(String sendNickName) {
            this.sendNickName = sendNickName;
        }
    }
}
