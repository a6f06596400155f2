package com.lantetia.tirisfirebasesdk.module.login.bean;

/**
 * The data of the SDK server's user/login reply.
 */
public class UserBean {
    public String session;
    public String user_data_id;
}
