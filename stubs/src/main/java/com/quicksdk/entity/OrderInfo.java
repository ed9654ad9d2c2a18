// Stand-in for the channel SDK's order: keeps each field that is set, in order, for the log.
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * getCpOrderID gives null until setCpOrderID has run, so Payment.pay then reports a null order ID.
 */
public class OrderInfo {

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public String getCpOrderID() {
        return (String) fields.get("cpOrderID");
    }

    public void setCpOrderID(String cpOrderID) {
        fields.put("cpOrderID", cpOrderID);
    }

    public void setGoodsName(String goodsName) {
        fields.put("goodsName", goodsName);
    }

    public void setCount(int count) {
        fields.put("count", count);
    }

    public void setAmount(double amount) {
        fields.put("amount", amount);
    }

    public void setGoodsID(String goodsID) {
        fields.put("goodsID", goodsID);
    }

    public void setGoodsDesc(String goodsDesc) {
        fields.put("goodsDesc", goodsDesc);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
