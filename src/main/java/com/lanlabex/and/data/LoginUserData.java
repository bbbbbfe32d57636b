package com.lanlabex.and.data;

/**
 * One saved account of the login history ("loginRecoder"); Gson writes it as
 * {"userName":...,"password":...}.
 */
public class LoginUserData {

    /**
     * The field names are the JSON keys. Renaming them stops saved history from being read back.
     */
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
