/*
 * Static helpers shared by the browser: a string map filled by putSetting, two string tables built
 * once when the class loads, and UI helpers that show a message or open the browser's bottom
 * panel. The static initializer fills keys and labels by passing each entry through decodeString
 * and then TextDecoder.decode. putSetting keeps the first value stored for a key and ignores later
 * ones. showPanel expects its context to be a BrowserActivity and wires the bottom bar buttons
 * before clicking the panel button. None of the static state is synchronized.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.startup.BrowserActivity;
import app.startup.TextDecoder;

import app.task.ActionTask;
import task.PanelActionListener;
import app.browser.ButtonClickListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ConfigHelper {
    public static int screenWidth;
    /**
     * Starts null and is created by the first putSetting call, so code reading it directly must
     * allow for null.
     */
    public static HashMap<String, String> settings;

    public static String marker() {
        return "";
    }

    /**
     * Holds 18 entries, assigned only after every entry is decoded.
     */
    public static final String[] labels;

    /**
     * Holds five entries, assigned only after all five are filled.
     */
    public static final String[] keys;

    static {
        // Each table entry is produced by decodeString first and TextDecoder.decode second; the
        // calls between entries do not change any table value.
        marker();
        Looper.getMainLooper();
        String[] values = new String[5];
        // The two strings decoded here end up at keys[3] and keys[4], so decoding order differs
        // from array order.
        String fourth = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        String fifth = TextDecoder.decode(decodeString(""));
        marker();
        Parcel.obtain();
        values[0] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        values[1] = TextDecoder.decode(decodeString(""));
        marker();
        Runtime.getRuntime();
        values[2] = TextDecoder.decode(decodeString(""));
        values[3] = fourth;
        values[4] = fifth;
        keys = values;
        marker();
        trace("", "");
        String[] texts = new String[18];
        texts[0] = TextDecoder.decode(decodeString(""));
        marker();
        Locale.getDefault();
        texts[1] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[2] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[3] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[4] = TextDecoder.decode(decodeString(""));
        marker();
        TimeUnit.values();
        texts[5] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[6] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[7] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[8] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[9] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[10] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[11] = TextDecoder.decode(decodeString(""));
        marker();
        Runtime.getRuntime();
        texts[12] = TextDecoder.decode(decodeString(""));
        marker();
        trace("", "");
        texts[13] = TextDecoder.decode(decodeString(""));
        marker();
        Resources.getSystem();
        texts[14] = TextDecoder.decode(decodeString(""));
        marker();
        Looper.getMainLooper();
        texts[15] = TextDecoder.decode(decodeString(""));
        marker();
        Thread.yield();
        texts[16] = TextDecoder.decode(decodeString(""));
        marker();
        ViewConfiguration.getLongPressTimeout();
        texts[17] = TextDecoder.decode(decodeString(""));
        labels = texts;
        marker();
    }

    /**
     * The first write wins: once a key is present, any later call returns before storing, even
     * with a different value.
     */
    public static void putSetting(String key, String value) {
        if (settings == null) {
            settings = new HashMap<>();
        }
        if (settings.containsKey(key)) {
            marker();
            return;
        }
        if (value != null) {
            marker();
            Calendar.getInstance();
            if (value.contains("=")) {
                // A limit of 2 splits only at the first "=", so "a=b=c" keeps "b=c" as the value.
                String[] parts = value.split("=", 2);
                // a key=value text is stored as its value part, without quotes and brackets
                if (parts != null && parts.length >= 2) {
                    String raw = parts[1];
                    marker();
                    VelocityTracker.obtain();
                    marker();
                    trace("", "");
                    // Worked example: the input id="42"] gives a raw part of "42"], which becomes
                    // 42] here and 42 after the next replace.
                    String unquoted = raw.replace("\"", "");
                    marker();
                    trace("]", "]");
                    value = unquoted.replace("]", "");
                    settings.put(key, value);
                }
            } else {
                // Text without "=" is stored exactly as given.
                settings.put(key, value);
            }
        } else {
            // A null value is stored as well; containsKey then reports the key as present, so
            // later non-null values for it are ignored.
            settings.put(key, value);
        }
        marker();
    }

    /**
     * Has an empty body, so every call to it has no effect.
     */
    public static void trace(final String marker, final String finalicize) {
    }

    /**
     * For an Activity, an ActionTask carrying the message and the code 13 is posted to the UI
     * thread, so callers may be on a background thread; any other context shows a long Toast
     * directly from the calling thread.
     */
    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new ActionTask(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        marker();
    }

    public static void showPanel(Context context, String url) {
        // A context that is not a BrowserActivity makes this cast throw ClassCastException.
        BrowserActivity activity = (BrowserActivity) context;
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.panelButton.setOnClickListener(new PanelActionListener(activity, url, 2));
        // The listener is set first so that this programmatic click runs the new
        // PanelActionListener with the given url.
        activity.panelButton.performClick();
        // Back and forward share one listener class, told apart by the codes 1 and 2.
        activity.backButton.setOnClickListener(new ButtonClickListener(activity, 1));
        activity.forwardButton.setOnClickListener(new ButtonClickListener(activity, 2));
        marker();
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeString(String encoded) {
        String value;
        try {
            SystemClock.uptimeMillis();
            // Bad Base64 input, or a split that yields fewer than two pieces, throws inside the
            // try and sends the original input back.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(bytes);
            marker();
            trace("", "");
            String[] mainValue = text.split("");
            Executors.defaultThreadFactory();
            value = mainValue[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        VelocityTracker.obtain();
        marker();
        trace("\\'", "\\'");
        marker();
        Parcel.obtain();
        // Escaped single quotes are turned back into plain single quotes.
        String decoded = value.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        SystemClock.elapsedRealtime();
        marker();
        Parcel.obtain();
        decoded = decoded.replace("", "\n");
        Thread.yield();
        marker();
        Collections.emptyList();
        marker();
        trace("", "");
        decoded = decoded.replace("", "");
        TimeUnit.values();
        marker();
        return decoded;
    }
}
