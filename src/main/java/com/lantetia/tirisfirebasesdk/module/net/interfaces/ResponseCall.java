/*
 * Receives an HttpUtils reply: the parsed bean, or a code and message.
 */
package com.lantetia.tirisfirebasesdk.module.net.interfaces;

public interface ResponseCall<T> {
    void call(T t);

    void error(int code, String message);
}
