/*
 * Long-press handler for a WebView that opens a four-item menu when the press lands on an image or
 * a linked image. It requires the BrowserActivity storage permission check to pass, reads the
 * WebView's hit-test result, and only when AppConfig.enabled is set prepares AppConfig and shows a
 * single-choice dialog. The choice made in the dialog goes to an X5ImageMenuListener that holds
 * this listener and the hit result. decodeText is a separate static helper that unpacks a Base64
 * text and unescapes it.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import co5b.fhk2.R;

import com.tencent.smtt.sdk.WebView;

import app.touch.TouchDecodingWebView;
import app.startup.BrowserActivity;

import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;

public final class ImageLongClickListener implements View.OnLongClickListener {
    /**
     * Stored as an Activity but cast back to BrowserActivity in onLongClick.
     */
    public final Activity activity;
    /**
     * The view whose hit-test result decides whether a menu appears.
     */
    public final WebView webView;

    public static String marker() {
        return "k7wco4mnn4tn_viw8mkenjd1ii2u8x2sixa";
    }

    public ImageLongClickListener(BrowserActivity browserActivity, TouchDecodingWebView gestureWebView) {
        this.activity = browserActivity;
        this.webView = gestureWebView;
        marker();
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        // Any failure in the try, such as bad Base64 or a decoded text with no separator, returns
        // the input unchanged.
        String value;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String text = new String(bytes);
            marker();
            trace("ba\u0105", "ba\u0105");
            // Only the piece between the first and second separator is kept: a decoded text
            // xbaąhi\nthere yields hi\nthere, which later becomes hi, a real newline, then there.
            String[] parts = text.split("ba\u0105");
            Thread.currentThread();
            value = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        System.nanoTime();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        Collections.emptySet();
        value = value.replace("\\'", "'");
        Collections.emptyList();
        marker();
        trace("\\n", "\\n");
        marker();
        // Literal backslash-n pairs become real newlines, and on the next step literal backslash-r
        // pairs are dropped.
        value = value.replace("\\n", "\n");
        marker();
        VelocityTracker.obtain();
        marker();
        trace("", "");
        value = value.replace("\\r", "");
        Collections.emptySet();
        marker();
        return value;
    }

    /**
     * Has an empty body, so every call to it has no effect.
     */
    public static void trace(String first, String second) {
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity currentActivity = this.activity;
        // Returning false leaves the press unconsumed, so the view's default long-press handling
        // still runs.
        if (!(((BrowserActivity) currentActivity).checkStoragePermission())) {
            return false;
        }
        WebView.HitTestResult result = this.webView.getHitTestResult();
        // only images and linked images get the menu
        int type = result.getType();
        if (type != WebView.HitTestResult.IMAGE_TYPE) {
            type = result.getType();
            if (type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Presses on any other kind of content are left unconsumed in the same way.
                return false;
            }
        }
        // When disabled, the press is consumed but no menu is shown.
        if (!AppConfig.enabled) {
            return true;
        }
        AppConfig.prepare(currentActivity);
        String[] items = new String[4];
        items[0] = currentActivity.getString(R.string.image_menu_option_first);
        items[1] = currentActivity.getString(R.string.image_menu_option_second);
        items[2] = currentActivity.getString(R.string.image_menu_option_third);
        items[3] = currentActivity.getString(R.string.image_menu_option_fourth);

        // Item 0 starts checked; the hit result captured at press time is handed to the menu
        // listener for use when a choice is made.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity).setSingleChoiceItems(items, 0, new X5ImageMenuListener(this, result));
        AlertDialog dialog = builder.create();

        // Cancelable lets the back key dismiss the menu without a choice.
        dialog.setCancelable(true);
        dialog.setTitle(currentActivity.getString(R.string.image_menu_title));
        dialog.show();
        return true;
    }
}
