package com.lanlabex.and.data;

import java.util.List;

/**
 * Reply of NetUtil.getSubUid: the user's sub-accounts for one game. code 1 means there is none,
 * code 3 that real-name verification comes first.
 */
public class SubUidData {

    private int code;
    private String message;
    /**
     * Gson leaves this null when the reply has no data key, so check it before use.
     */
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String uid;
        private String nickName;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
