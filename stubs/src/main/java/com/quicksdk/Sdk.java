// Stand-in for the channel SDK's start and exit, which are not rebuilt here: init answers through
// the InitNotifier, exit through the ExitNotifier.
package com.quicksdk;

import android.app.Activity;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        if (productCode == null || productCode.isEmpty() || productKey == null || productKey.isEmpty()) {
            QuickSDK.getInstance().getInitNotifier().onFailed("product code or key is empty", "Sdk.init");
        } else {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().getExitNotifier().onSuccess();
    }
}
