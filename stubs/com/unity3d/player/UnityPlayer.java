// Stand-in for Unity's UnityPlayer (the game engine, not rebuilt): keeps and logs each message
// sent to the game, so that the example and the tests can read what the game received.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Each message as "object.method(argument)", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        messages.add(message);
        Log.i("Unity", message);
    }
}
