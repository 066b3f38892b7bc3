package app.web;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import app.startup.BrowserActivity;
import app.startup.MainApplication;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Exposes methods to JavaScript running in the browser's WebView.
 */
public final class JsBridge {
    public final BrowserController controller;

    public JsBridge(BrowserController controller) {
        this.controller = controller;
        marker();
    }

    /**
     * Returns a constant; the call has no effect.
     */
    public static String marker() {
        return "f5r5rrqcg2z279i65_7uc6l0260pvav2bj5o2q_zu5dlp446";
    }

    /**
     * Decodes Base64 text, keeps its second segment and unescapes quotes and
     * line breaks. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String encoded) {
        try {
            Looper.getMainLooper();
            byte[] decodedBytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            String plainText = new String(decodedBytes);
            marker();
            Locale.getDefault();
            String[] segments = plainText.split("ǚfđ");
            TimeUnit.values();
            encoded = segments[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        marker();
        marker();
        noop("'", "'");
        String replaced1 = encoded.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        marker();
        String replaced2 = replaced1.replace("\\n", "\n");
        marker();
        marker();
        Runtime.getRuntime();
        encoded = replaced2.replace("\\r", "");
        Looper.getMainLooper();
        marker();
        return encoded;
    }

    public static void noop(String first, String second) {
    }

    /* Methods exposed to JavaScript. */

    /**
     * Sets the enabled flag from the value the page reports, when it is one of
     * the two known values.
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void getSource(String html) {
        marker();
        noop("Y2TEk8eaZsSRdHJ1ZceaZsSRYseaxJM=", "Y2TEk8eaZsSRdHJ1ZceaZsSRYseaxJM=");
        String expected = decodeText("Y2TEk8eaZsSRdHJ1ZceaZsSRYseaxJM=");
        if (!expected.equals(html)) {
            marker();
            Locale.getDefault();
            if (decodeText("Y8O6xJXHmmbEkWZhbHNlx5pmxJHDuseaxIE=").equals(html)) {
                MainApplication.enabled = expected.equals(html);
            }
        } else {
            MainApplication.enabled = expected.equals(html);
        }
        marker();
    }

    /**
     * Accepts an image URL from the page; nothing is done with it.
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void openImage(String url) {
        marker();
    }

    /**
     * Saves the given data URL under the given file name.
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void down(String url, String name) {
        BrowserController controller = this.controller;
        ((BrowserActivity) controller.context).runOnUiThread(new DownloadTask(controller.context, name, url, 0));
        marker();
    }


}
