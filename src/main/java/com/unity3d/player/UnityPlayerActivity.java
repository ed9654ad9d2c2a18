/*
 * Starts the game's screen: records itself as Instance, shows a UnityPlayer view, then has
 * DgsdkUtil set its QuickSDK callbacks and run closeDetectedProblemApiDialog.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    public static UnityPlayerActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;

        setContentView(new UnityPlayer(this));

        // The SDK callbacks must be set before the game calls initSDK.
        DgsdkUtil.getInstance().initQkNotifiers();
        DgsdkUtil.getInstance().closeDetectedProblemApiDialog();
    }
}
