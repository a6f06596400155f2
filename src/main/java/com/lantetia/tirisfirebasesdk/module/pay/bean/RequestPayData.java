package com.lantetia.tirisfirebasesdk.module.pay.bean;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * One order as the game hands it to PayUtil. Gson stores it in preferences under its productID
 * until the purchase is verified.
 */
public class RequestPayData {
    public String gameOrderId;
    public Integer payNumber;
    public double productPrice;
    public String productAttr;
    public String productID;
    public String productName;
    public String userName;
    public String userArea;
    public String skuType;
    public int gameUserLevel;
    public String stay_field1;
    public String stay_field2;
    public String gameUserId;
    public String orderSer;
    public int payTheWay;
    public int upayTheWay;
    public Purchase purchase;
    public SkuDetails skuDetails;
}
