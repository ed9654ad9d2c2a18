// Stand-in for the channel SDK's logout callback, with the methods that the game overrides.
package com.quicksdk.notifier;

public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
