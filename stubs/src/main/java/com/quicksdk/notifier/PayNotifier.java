// Stand-in for the channel SDK's pay callback, with the methods that the game overrides.
package com.quicksdk.notifier;

public interface PayNotifier {

    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
