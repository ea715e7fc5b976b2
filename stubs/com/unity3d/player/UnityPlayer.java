/*
 * Stand-in for the Unity engine's player, which hosts the library in a game. The host sets
 * currentActivity; UnitySendMessage only logs what the library sends to the game's objects.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "Unity";

    public static Activity currentActivity;

    /**
     * Only logs here; Unity calls the named GameObject method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
