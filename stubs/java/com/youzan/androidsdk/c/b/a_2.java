// Stand-in for the Youzan shop SDK's payment result (obfuscated name as the app calls it): the
// order the shop page reports paid.
package com.youzan.androidsdk.c.b;

public class a_2 {
    private final String orderNo;

    public a_2(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
