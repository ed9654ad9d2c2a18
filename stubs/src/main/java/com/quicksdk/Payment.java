// Stand-in for the channel SDK's billing service, which is not rebuilt here: it logs the order and
// the role, tag "QuickSDK", and always answers unpaid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {

    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.i("QuickSDK", "pay: order " + order + ", role " + role);
        QuickSDK.getInstance().getPayNotifier().onFailed(order.getCpOrderID(),
                "no billing service here: unpaid", "Payment.pay");
    }
}
