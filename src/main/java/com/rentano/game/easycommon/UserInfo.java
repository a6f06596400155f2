/*
 * Holds six player strings, set either through the named setters or by SetProperty, which matches
 * its key case-insensitively; Clear resets all six to null.
 */
package com.rentano.game.easycommon;

/**
 * The player's data as the game hands it over in SetUserData's JSON, e.g.
 * {"UID":"u1","PlayerID":"p1","PlayerName":"Ann","PlayerLevel":"12","PlayerVIP":"1","ServerName":"s1"}.
 */
public class UserInfo {
    private String UID;
    private String PlayerID;
    private String PlayerName;
    private String PlayerLevel;
    private String PlayerVIP;
    private String ServerName;

    // The key names a property as in the JSON, in any case.
    public void SetProperty(String key, String value) {
        // Lowercasing first lets "uid", "UID" and "Uid" all reach UID; a key matching none of the
        // six cases is ignored, and a null key throws NullPointerException.
        switch (key.toLowerCase()) {
            case "uid": UID = value; break;
            case "playerid": PlayerID = value; break;
            case "playername": PlayerName = value; break;
            case "playerlevel": PlayerLevel = value; break;
            case "playervip": PlayerVIP = value; break;
            case "servername": ServerName = value; break;
        }
    }

    public void Clear() {
        // The chained assignment nulls all six fields, so the same UserInfo object is emptied in
        // place for anyone holding it.
        UID = PlayerID = PlayerName = PlayerLevel = PlayerVIP = ServerName = null;
    }

    public String getUID() { return UID; }
    public void setUID(String UID) { this.UID = UID; }
    public String getPlayerID() { return PlayerID; }
    public void setPlayerID(String playerID) { PlayerID = playerID; }
    public String getPlayerName() { return PlayerName; }
    public void setPlayerName(String playerName) { PlayerName = playerName; }
    public String getPlayerLevel() { return PlayerLevel; }
    public void setPlayerLevel(String playerLevel) { PlayerLevel = playerLevel; }
    public String getPlayerVIP() { return PlayerVIP; }
    public void setPlayerVIP(String playerVIP) { PlayerVIP = playerVIP; }
    public String getServerName() { return ServerName; }
    public void setServerName(String serverName) { ServerName = serverName; }
}
