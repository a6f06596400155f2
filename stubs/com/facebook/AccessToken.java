// Stand-in for the Facebook SDK's access token: the token string a Facebook login handed back.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
