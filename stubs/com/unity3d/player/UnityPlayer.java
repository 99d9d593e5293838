/*
 * Stand-in for the Unity engine's UnityPlayer: only the members that the Java side uses. It holds
 * the activity that hosts the game and, where the engine would hand a message to a C# method,
 * logs the message under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
