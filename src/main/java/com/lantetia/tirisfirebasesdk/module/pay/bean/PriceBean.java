/*
 * Data of the order-price reply; Gson fills product_price from the JSON.
 */
package com.lantetia.tirisfirebasesdk.module.pay.bean;

public class PriceBean {
    public double product_price;
}
