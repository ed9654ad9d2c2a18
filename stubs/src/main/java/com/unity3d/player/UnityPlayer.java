// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: a plain view in place of
// the engine's, and UnitySendMessage writes what would reach the game to the log, tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
