package com.lantetia.tirisfirebasesdk.module.login.bean;

/**
 * Every SDK server reply: code 200 is success, any other code a refusal with its message.
 */
public class BaseBean<T> {
    public int code;
    public String message;
    public T data;

    public T getData() {
        return data;
    }
}
