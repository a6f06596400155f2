/*
 * Data of the order-submit reply; Gson fills order_ser from the JSON.
 */
package com.lantetia.tirisfirebasesdk.module.pay.bean;

public class OrderBean {
    public String order_ser;
}
