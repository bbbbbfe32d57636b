package com.quicksdk.entity;

/**
 * The box account returned by /v1/user/userLoginByOtherSdk (reply data "userInfo").
 */
public class QGUserInfo {

    /**
     * Gson fills these fields by name; the class has no setters.
     */
    private String id;
    private String authtoken;

    public String getId() {
        return id;
    }

    public String getAuthtoken() {
        return authtoken;
    }
}
