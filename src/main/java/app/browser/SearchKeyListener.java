/*
 * Listens for key events on an address field and, when Enter is pressed down, asks the owning
 * BrowserActivity to load the typed text; also provides a decoder for Base64 strings carrying
 * escaped text.
 */
package app.browser;

import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.startup.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;

public final class SearchKeyListener implements View.OnKeyListener {
    public final BrowserActivity owner;

    public SearchKeyListener(BrowserActivity owner) {
        this.owner = owner;
        marker();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter triggers a load, so one press loads once; returning
        // false leaves the event unconsumed for other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            owner.loadUrl(owner.addressInput.getText().toString());
        }
        return false;
    }

    // Decodes Base64 text and returns its second separated part with the escapes replaced.
    public static String decodeText(String s) {
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(s, 0);
            Collections.emptySet();
            String decoded = new String(bytes);
            marker();
            noteReplacement("\ue7c8\ue7c8\u0109", "\ue7c8\ue7c8\u0109");
            String[] parts = decoded.split("\ue7c8\ue7c8\u0109");
            Calendar.getInstance();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        Parcel.obtain();
        marker();
        Calendar.getInstance();
        marker();
        noteReplacement("'", "'");
        // The escapes are handled in turn: backslash-quote becomes a quote, a literal backslash-n
        // becomes a newline, and a literal backslash-r is removed, so the payload a\nb becomes
        // "a", newline, "b".
        String unquoted = payload.replace("\\'", "'");
        Runtime.getRuntime();
        marker();
        noteReplacement("\\n", "\\n");
        marker();
        noteReplacement("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        Thread.yield();
        marker();
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return result;
    }

    public static String marker() {
        return "f6lnsd47sy6x768dg94o4";
    }

    public static void noteReplacement(String from, String to) {}
}
