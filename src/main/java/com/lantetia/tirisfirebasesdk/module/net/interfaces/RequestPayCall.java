/*
 * Reports one payment outcome as a code with its message.
 */
package com.lantetia.tirisfirebasesdk.module.net.interfaces;

public interface RequestPayCall {
    void call(int code, String msg);
}
