// Stand-in for the Unity engine's UnityPlayer (ships only with the engine): the activity that
// hosts the game and the message channel to the game's C# scripts, printed and kept for the host.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message sent to the scripts, as {gameObject, method, message}, in order. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
