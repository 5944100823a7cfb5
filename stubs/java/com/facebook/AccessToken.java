// Stand-in for Facebook's AccessToken: the token string and the current token.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
