/*
 * Global switch read by GCLogger before each write; false until set.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

public class BaseLog {
    public static boolean isLog;
}
