/*
 * Handles clicks that retry the activity's start page after it went offline: the offline container
 * is hidden and the start page reloaded unless the configured retry lock applies. Also provides a
 * decoder for Base64 strings carrying escaped text.
 */
package app.browser;

import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import app.startup.BrowserActivity;
import app.config.AppConfig;

import java.util.Collections;
import java.util.concurrent.Executors;

public final class VisibilityClickListener implements View.OnClickListener {
    public final int mode;
    public final BrowserActivity owner;
    /**
     * When true, a click retries even while AppConfig.retryLocked is set.
     */
    public final boolean force;

    public VisibilityClickListener(BrowserActivity owner, boolean force, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.force = force;
        marker();
    }

    @Override
    public final void onClick(View view) {
        // Both modes behave the same: a retry happens when the lock is off or force is set, and
        // otherwise the click leaves the offline view in place.
        switch (mode) {
            case 0:
                if (!AppConfig.retryLocked || force) {
                    owner.offlineContainer.setVisibility(View.GONE);
                    owner.retryStartPage();
                }
                marker();
                break;
            default:
                if (!AppConfig.retryLocked || force) {
                    owner.offlineContainer.setVisibility(View.GONE);
                    owner.retryStartPage();
                }
                marker();
                break;
        }
    }

    // Decodes Base64 text and returns its second separated part with the escapes replaced.
    public static String decodeText(String text) {
        String payload;
        try {
            byte[] bytes = Base64.decode(text, 0);
            Collections.emptySet();
            String decoded = new String(bytes);
            marker();
            SystemClock.uptimeMillis();
            String[] parts = decoded.split("d\u01d8\u0109");
            Executors.defaultThreadFactory();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }
        Executors.defaultThreadFactory();
        marker();
        noteReplacement("\\'", "\\'");
        marker();
        noteReplacement("'", "'");
        // Backslash-quote becomes a quote, a literal backslash-n becomes a newline and a literal
        // backslash-r is removed, so it\'s\r yields "it's".
        String unquoted = payload.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        marker();
        noteReplacement("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        noteReplacement("\\r", "\\r");
        marker();
        noteReplacement("", "");
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public static void noteReplacement(String from, String to) {}

    public static String marker() {
        return "lv_bdrngdrj1mfdpavt_apvc9a1k0dbue5whmyi14yv";
    }
}
