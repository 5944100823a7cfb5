/*
 * Holds the session values that Util.createLoginResult fills from the encrypted store, each with a
 * plain getter and setter and no checks.
 */
package com.selrifen.v5.model;

/**
 * The logged-in user handed to the game (serialised by fastjson, so a plain bean).
 */
public class GMOUserLoginResult {

    /**
     * When built by createLoginResult, String fields absent from the store come out as "" rather
     * than null.
     */
    private String userName;
    private String accessToken;
    private String userId;
    private String loginType;
    private String email;
    private String verifyToken;
    /**
     * Taken from the context's package, not from the stored session.
     */
    private String packageName;
    /**
     * Filled from the stored "shouldUpdateInfo" flag, which saveUserInfoLoginSuccess takes from
     * the login reply's require_update_password; its getter is named isShouldUpdatePassword.
     */
    private boolean shouldUpdatePassword;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getVerifyToken() { return verifyToken; }
    public void setVerifyToken(String verifyToken) { this.verifyToken = verifyToken; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public boolean isShouldUpdatePassword() { return shouldUpdatePassword; }
    public void setShouldUpdatePassword(boolean shouldUpdatePassword) { this.shouldUpdatePassword = shouldUpdatePassword; }
}
