/*
 * Handles a long press on the system web view. After the storage permission check, only image hits
 * open a four-item dialog, and its choices go to SystemImageMenuListener together with the hit
 * result. The static decodeText Base64-decodes a text and keeps the part after a fixed separator,
 * unescaping quotes and newlines. It returns its input unchanged on any failure.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import co5b.fhk2.R;

import app.touch.TouchWebView;
import app.startup.BrowserActivity;

import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class SystemImageLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public static String marker() {
        return "srqdsub45trdpia55881klk18fkcehylhvh3ychke0_l";
    }

    public SystemImageLongClickListener(BrowserActivity browserActivity, TouchWebView touchWebView) {
        this.activity = browserActivity;
        this.webView = touchWebView;
        marker();
    }

    public static void trace(String first, String second) {
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String value;
        try {
            Calendar.getInstance();
            // Input that is not valid Base64 throws IllegalArgumentException, which the catch
            // below turns into the unchanged input.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Thread.currentThread();
            String text = new String(bytes);
            marker();
            Parcel.obtain();
            // Text without the separator gives a single part, so parts[1] throws and the input
            // comes back unchanged. With several separators, only the text between the first and
            // the second is kept.
            String[] parts = text.split("a\u01da\u0107");
            TimeUnit.values();
            value = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        marker();
        SystemClock.elapsedRealtime();
        marker();
        trace("'", "'");
        // replace works on literal text, not a regex, so a backslash-quote pair simply becomes a
        // quote.
        value = value.replace("\\'", "'");
        Thread.currentThread();
        marker();
        trace("\\n", "\\n");
        marker();
        trace("\n", "\n");
        // Each backslash-n pair becomes a real newline, e.g. the five characters a\nb become a,
        // newline, b.
        value = value.replace("\\n", "\n");
        Calendar.getInstance();
        marker();
        Collections.emptyList();
        marker();
        trace("", "");
        // Escaped carriage returns are removed, not turned into real ones.
        value = value.replace("\\r", "");
        marker();
        return value;
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity currentActivity = this.activity;
        // Without the storage permission the press stays unhandled, so the web view's default
        // long-press handling can run.
        if (!(((BrowserActivity) currentActivity).checkStoragePermission())) {
            return false;
        }
        WebView.HitTestResult result = this.webView.getHitTestResult();
        // only images and linked images get the menu
        int type = result.getType();
        // Both a plain image and an image inside a link pass this check; every other hit type
        // leaves the press unhandled.
        if (type != WebView.HitTestResult.IMAGE_TYPE) {
            type = result.getType();
            if (type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                return false;
            }
        }
        // When the flag is off, the press is consumed but no menu appears.
        if (!AppConfig.enabled) {
            return true;
        }
        AppConfig.prepare(currentActivity);
        // Each item's index is the which value SystemImageMenuListener switches on: 0 save, 1
        // copy, 2 open in another browser, 3 share.
        String[] items = new String[4];
        items[0] = currentActivity.getString(R.string.image_menu_option_first);
        items[1] = currentActivity.getString(R.string.image_menu_option_second);
        items[2] = currentActivity.getString(R.string.image_menu_option_third);
        items[3] = currentActivity.getString(R.string.image_menu_option_fourth);
        SystemImageMenuListener callback = new SystemImageMenuListener(this, result);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        // Item 0 starts checked. A tap passes its index to the listener, which dismisses the
        // dialog itself.
        builder = builder.setSingleChoiceItems(items, 0, callback);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        String title = currentActivity.getString(R.string.image_menu_title);
        dialog.setTitle(title);
        dialog.show();
        return true;
    }
}
