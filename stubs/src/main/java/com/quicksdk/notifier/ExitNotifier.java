// Stand-in for the channel SDK's exit callback, with the methods that the game overrides.
package com.quicksdk.notifier;

public interface ExitNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
