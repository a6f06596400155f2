package com.rentano.game.easycommon;

import java.util.HashMap;

/**
 * A payment the channel delivers later, through the repay handle.
 */
public class RePayData {
    private final String orderID;
    private final HashMap data;

    public RePayData(String orderID, HashMap data) {
        this.orderID = orderID;
        this.data = data;
    }

    public String getOrderID() { return orderID; }
    public HashMap getData() { return data; }
}
