/*
 * Replays a file of game calls against DgsdkUtil and prints a transcript: each call as a > line,
 * its return value as a < line, and the log streamed to standard output in between. find is shared
 * with DgsdkUtilTest.call, so both pick a method by name and argument count alone.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part under Robolectric: starts UnityPlayerActivity, then calls DgsdkUtil
 * by method name, as Unity's AndroidJavaObject does, with the calls of a file (-Dcalls=FILE, else
 * example/unity-calls.txt). Each line is a method name and its string arguments, split by " | ".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playCalls() throws Exception {
        // Sends all log output to standard output, so messages for the game and the SDK appear
        // between the > and < lines.
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        String file = System.getProperty("calls", "example/unity-calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.trim().split(" \\| ", -1);
            // "initSDK | 10001 | secret" gives name initSDK and two arguments; the first declared
            // method with that name and count is used.
            Method method = find(parts[0], parts.length - 1);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = parts[i + 1];
                // A Context parameter gets the activity, yet its field is still needed in the line
                // to make the count match; other parameters take the text, so only String, Context
                // and JSONObject parameters can be filled.
                args[i] = types[i] == Context.class ? activity
                        : types[i] == JSONObject.class ? new JSONObject(arg) : arg;
            }
            System.out.println("> " + line.trim());
            method.setAccessible(true);
            Object result = method.invoke(DgsdkUtil.getInstance(), args);
            // Runs posted work before the next line, so a call's answers print before the next
            // call.
            shadowOf(Looper.getMainLooper()).idle();
            if (method.getReturnType() != void.class) {
                System.out.println("< " + result);
            }
        }
    }

    static Method find(String name, int argCount) {
        for (Method method : DgsdkUtil.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        // An unknown name or count ends the whole run here.
        throw new IllegalArgumentException("DgsdkUtil has no " + name + " with " + argCount + " arguments");
    }
}
