/*
 * Exposes download, page-source and image calls to JavaScript through @JavascriptInterface methods
 * bound to a WebViewController. The WebView runs these methods on its own background thread, so
 * down posts its work to the activity's UI thread. getSource only writes the
 * MainApplication.enabled flag by comparing the page's string with two decoded values.
 */
package app.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.startup.BrowserActivity;
import app.startup.MainApplication;

import java.util.Collections;

public final class JsBridge2 {
    public final WebViewController controller;

    public JsBridge2(final WebViewController controller) {
        this.controller = controller;
        emptyMarkerJs();
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes quotes and line breaks
    public static String decodeBridgeText(String encoded) {
        String part;
        try {
            byte[] decodedBytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String decoded = new String(decodedBytes);
            emptyMarkerJs();
            traceCallJs("c\u016b\u010f", "c\u016b\u010f");
            // Uses the same scheme as the other decode helpers with its own delimiter; failures
            // return the input unchanged.
            String[] parts = decoded.split("c\u016b\u010f");
            Runtime.getRuntime();
            part = parts[1];
        } catch (Exception ignored) {
            emptyMarkerJs();
            return encoded;
        }
        Collections.emptyList();
        emptyMarkerJs();
        traceCallJs("\\'", "\\'");
        emptyMarkerJs();
        traceCallJs("'", "'");
        String unquoted = part.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyMarkerJs();
        traceCallJs("\\n", "\\n");
        emptyMarkerJs();
        traceCallJs("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Parcel.obtain();
        emptyMarkerJs();
        Resources.getSystem();
        emptyMarkerJs();
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        emptyMarkerJs();
        return result;
    }

    public static String emptyMarkerJs() {
        return "xv53ieoidvif53yh8awlyqhwly80uamlbnqk0p70y0yw1z9ij";
    }

    public static void traceCallJs(String name, String marker) {
    }

    @JavascriptInterface
    public void down(String url, String name) {
        // The controller's context must be a BrowserActivity. The download runs as DownloadTask
        // mode 1 on its UI thread, with the name passed before the url.
        Context context = this.controller.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, name, url, 1));
        emptyMarkerJs();
    }

    @JavascriptInterface
    public void getSource(String html) {
        emptyMarkerJs();
        traceCallJs("ZGbEj2PFq8SPdHJ1ZWPFq8SP7p+IYcSR", "ZGbEj2PFq8SPdHJ1ZWPFq8SP7p+IYcSR");
        final String expected = decodeBridgeText("ZGbEj2PFq8SPdHJ1ZWPFq8SP7p+IYcSR");

        // A match with the first value sets enabled to true, and a match with the second sets it
        // to false, because expected cannot equal html in that branch. Any other string leaves the
        // flag as it was.
        if (!expected.equals(html)) {
            emptyMarkerJs();
            ViewConfiguration.getPressedStateDuration();
            if (decodeBridgeText("x5zHlsSRY8WrxI9mYWxzZWPFq8SPx5xixJM=").equals(html)) {
                MainApplication.enabled = expected.equals(html);
            }
        } else {
            MainApplication.enabled = expected.equals(html);
        }
        emptyMarkerJs();
    }

    @JavascriptInterface
    public void openImage(String url) {
        // Nothing is done with url; only the controller is touched.
        this.controller.getClass();
        emptyMarkerJs();
    }
}
