package com.rentano.game.easycommon;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads channelConfig.txt (the game server's URL and the default channel), creates the channel
 * SDK in use and keeps what must survive a restart: the channel written by the server's switch and
 * the account the server created. Also holds the player's data for the channel.
 */
public class ChannelHelper {
    private static ChannelHelper _instance;
    private Context context;
    private String serverUrl;
    private String defaultChannel;
    private UserInfo userInfo = new UserInfo();

    private ChannelHelper() {
    }

    public static ChannelHelper getInstance() {
        if (_instance == null) {
            _instance = new ChannelHelper();
        }
        return _instance;
    }

    public void SetContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void Create(byte[] config) {
        JSONObject json = JSON.parseObject(new String(config, StandardCharsets.UTF_8));
        serverUrl = json.getString("server_url");
        defaultChannel = json.getString("default_channel");
    }

    // The channel class follows from its name: com.rentano.channel.<name>.<name>sdk
    public SDKInterface CreateChannel() {
        String name = GetChannelName();
        try {
            return (SDKInterface) Class.forName("com.rentano.channel." + name + "." + name + "sdk").newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no channel " + name, e);
        }
    }

    public String GetServerUrl() {
        return serverUrl;
    }

    public String GetDefaultChannel() {
        return defaultChannel;
    }

    public String GetChannelName() {
        return prefs().getString("channel", defaultChannel);
    }

    public boolean HasChannel(String name) {
        return GetChannelName().equals(name);
    }

    // Written at once, since the app is restarted right after.
    public void WriteChannel(String name) {
        prefs().edit().putString("channel", name).commit();
    }

    public void WriteAccountInfo(String account, String password) {
        prefs().edit().putString("account", account).putString("password", password).commit();
    }

    public UserInfo GetUserInfo() {
        return userInfo;
    }

    public void SetUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo != null ? userInfo : new UserInfo();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("easysdk_channel", Context.MODE_PRIVATE);
    }
}
