// Stand-in for the channel SDK's sign-in service, which is not rebuilt here: no login screen, it
// signs in the device's guest account, and logs the role reports it gets, tag "QuickSDK".
package com.quicksdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {

    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("quicksdk_guest", Activity.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        UserInfo user = new UserInfo();
        user.setUID(uid);
        user.setUserName("guest");
        user.setToken(UUID.randomUUID().toString());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(user);
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
        Log.i("QuickSDK", (isCreate ? "role created: " : "role updated: ") + role);
    }
}
