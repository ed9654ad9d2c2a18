// Stand-in for the channel SDK's switch of account callback, with the methods that the game overrides.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {

    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String trace);

    void onCancel();
}
