/*
 * Stand-in for the Unity engine: the messages sent to Unity's game objects are kept in order, as
 * "target.method(message)", where the example prints them and tests read them.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = new ArrayList<String>();

    /**
     * Only records the message; Unity calls the method on that game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + "(" + message + ")");
    }
}
