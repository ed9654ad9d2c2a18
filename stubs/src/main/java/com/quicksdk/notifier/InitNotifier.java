// Stand-in for the channel SDK's init callback, with the methods that the game overrides.
package com.quicksdk.notifier;

public interface InitNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
