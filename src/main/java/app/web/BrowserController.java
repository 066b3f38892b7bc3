/*
 * Sets up one TouchWebView for browsing. It registers a JavaScript bridge, restores the stored
 * text zoom, applies WebSettings for scripts, storage, caching and user agent, styles the progress
 * bar, and finally installs web and chrome clients that hold a reference back to this controller.
 * The constructor needs MainApplication.appContext to be set and throws otherwise. animateProgress
 * cancels a running progress animation before starting the next. decodeScript turns encoded
 * strings into the names used for the bridge and directories.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.TextDecoder;
import app.touch.TouchWebView;

import app.browser.BrowserWebClient;

import media.MediaScanner;

import app.util.PixelHelper;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public final class BrowserController {
    public final TouchWebView webView;
    public final BrowserActivity host;
    public WebSettings settings;
    public final Context context;
    public View customView;
    public View loadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int progress = 0;
    /**
     * Last animator started by animateProgress, kept so that a new call can cancel one that is
     * still running.
     */
    public ValueAnimator progressAnimator;
    public final ProgressBar progressBar;

    public BrowserController(BrowserActivity host, TouchWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        // Both clients receive this controller before its fields are assigned; they are installed
        // on the WebView only at the end of the constructor.
        final BrowserWebClient webClient = new BrowserWebClient(1, this);
        final ChromeClient chromeClient = new ChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        markerString();
        traceCall("7p+Ix5zEicO8w7rEiXg1ekZxOFNEdzdsbHhJTnFZWFpoWDI5aWFzTzVaY1NEN3ArSXc3bkVndz09w7zDusSJxavDusSL",
                "7p+Ix5zEicO8w7rEiXg1ekZxOFNEdzdsbHhJTnFZWFpoWDI5aWFzTzVaY1NEN3ArSXc3bkVndz09w7zDusSJxavDusSL");
        // The bridge is registered under a decoded interface name, which pages use to reach the
        // JsBridge methods.
        webView.addJavascriptInterface(jsBridge, TextDecoder.decodePart(decodeScript("7p+Ix5zEicO8w7rEiXg1ekZxOFNEdzdsbHhJTnFZWFpoWDI5aWFzTzVaY1NEN3ArSXc3bkVndz09w7zDusSJxavDusSL")));
        int scanMode = MediaScanner.scanMode;
        this.settings.setBlockNetworkImage(false);
        Context appContext = MainApplication.appContext;
        if (appContext != null) {
            int textSzDefault = PixelHelper.textSize;
            markerString();
            traceCall("spn", "spn");
            // Preferences are opened lazily from the file spn and cached in AppConfig.preferences,
            // so every user of that field shares one instance.
            if (AppConfig.preferences == null) AppConfig.preferences = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            SharedPreferences prefs = AppConfig.preferences;
            markerString();
            Thread.yield();
            PixelHelper.textSize = prefs.getInt("ts", textSzDefault);

            // A stored zoom below 50 is reset to 100 and written back with commit, which saves
            // synchronously. Example: a stored 30 becomes 100, while a stored 120 is kept.
            if (PixelHelper.textSize < 50) {
                PixelHelper.textSize = 100;
                Context resetContext = MainApplication.appContext;
                if (resetContext == null) throw new IllegalStateException();
                int defaultLevel = PixelHelper.textSize;
                if (AppConfig.preferences == null) AppConfig.preferences = resetContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
                AppConfig.preferences.edit().putInt("ts", defaultLevel).commit();
            }
            this.settings.setTextZoom(PixelHelper.textSize);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setLoadWithOverviewMode(true);
            String userAgent = AppConfig.userAgent;
            markerString();
            traceCall("", "");
            // The configured user agent replaces the WebView default only when it is non-empty.
            if (!"".equals(userAgent)) {
                webSettings.setUserAgentString(AppConfig.userAgent);
            }
            // cacheEnabled selects normal cache use; otherwise every load skips the cache and goes
            // to the network.
            webSettings.setCacheMode(AppConfig.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            String cacheDirPath = webView.getContext().getApplicationContext().getDir(TextDecoder.decodePart(decodeScript("ZcO5xIvDvMO6xIlZbVhFaGNPNVpjU0RZMkZqYUdYRHVXWEVnMlhEdWNTRsO8w7rEiWFhxI0=")), Context.MODE_MULTI_PROCESS).getPath();
            markerString();
            System.nanoTime();
            // Databases go in an app-private directory with a decoded name, which getDir creates
            // if it is missing.
            String databaseDirPath = webView.getContext().getDir(TextDecoder.decodePart(decodeScript("x5bHlMSNw7zDusSJN3ArSVlzU0h3N2xseElOa1lYUmhZbUZ6WmNPNVpjU0Q3cCtJeDVqRWh3PT3DvMO6xInDvGTEjw==")), Context.MODE_MULTI_PROCESS).getPath();
            webSettings.setDatabasePath(databaseDirPath);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setEnabled(true);
            webView.requestFocus();
            webView.requestFocus(View.FOCUS_DOWN);
            webView.requestFocusFromTouch();
            progressBar.setProgress(0);
            // The range is 0 to 100, the same scale as WebView progress values.
            progressBar.setMax(100);
            progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
            progressBar.setPadding(-5, 0, -5, 0);
            progressBar.setSecondaryProgress(0);
            // Clients are installed last, after every setting has been applied.
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(chromeClient);
            markerString();
            return;
        }
        // Reached only when MainApplication.appContext is null: the bridge is registered, but no
        // settings are applied and no clients are installed.
        throw new IllegalStateException();
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes quotes and line breaks
    public static String decodeScript(String encodedData) {
        // Any decoding or indexing failure returns the input unchanged. On success, only the text
        // after the first delimiter, up to a second one if present, is kept. Example: a second
        // piece of it\'s\n with literal backslashes comes back as it's followed by a real line
        // break.
        String part;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(encodedData, 0);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            markerString();
            Thread.yield();
            String[] arrayOfString = decoded.split("\u00fc\u00fa\u0109");
            Calendar.getInstance();
            part = arrayOfString[1];
        } catch (Exception e) {
            markerString();
            return encodedData;
        }
        SystemClock.uptimeMillis();
        markerString();
        traceCall("\\'", "\\'");
        markerString();
        traceCall("'", "'");
        String unquoted = part.replace("\\'", "'");
        markerString();
        VelocityTracker.obtain();
        markerString();
        Collections.emptySet();
        String withNewlines = unquoted.replace("\\n", "\n");
        Runtime.getRuntime();
        markerString();
        traceCall("\\r", "\\r");
        markerString();
        Locale.getDefault();
        // Literal backslash-r sequences are removed, not turned into carriage returns.
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        markerString();
        return result;
    }

    public static String markerString() {
        // Returns a fixed constant, and callers ignore its value.
        return "hv8dbxlr567255byo8nhy0bnt";
    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void traceCall(String arg, String arg2) {
    }

    public final void animateProgress(int start, int end, int duration) {
        // Update listeners are removed before cancel, so the old animator stops pushing values
        // into the bar once the new one starts.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // Example: animateProgress(40, 100, 300) counts integers from 40 to 100 over 300 ms, fast
        // at first and slowing near 100 under the decelerate interpolator.
        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        markerString();
    }
}
