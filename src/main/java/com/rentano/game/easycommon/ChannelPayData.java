/*
 * Plain holder for the fields of a created order, all kept as strings, the price included; each
 * getter returns exactly what its setter stored, and a field never set reads as null.
 */
package com.rentano.game.easycommon;

/**
 * The order the game server created, handed to the channel's pay.
 */
public class ChannelPayData {
    private String orderNo;
    /**
     * The price is a string, so nothing here parses or checks it as a number.
     */
    private String productPrice;
    private String productName;
    private String productDesc;
    private String extend;
    private String channel_product_id;
    private String VirtualAmount;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getProductPrice() { return productPrice; }
    public void setProductPrice(String productPrice) { this.productPrice = productPrice; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
    public String getChannel_product_id() { return channel_product_id; }
    public void setChannel_product_id(String channel_product_id) { this.channel_product_id = channel_product_id; }
    public void setVirtualAmount(String virtualAmount) { VirtualAmount = virtualAmount; }
}
