package com.rentano.game.easysdk;

/**
 * The Login result handed to the game as JSON: {"token":"...","uid":"..."}.
 */
public class EasyUserInfo {
    private String uid;
    private String token;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
