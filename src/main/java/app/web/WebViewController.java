/*
 * Sets up a touch-decoding web view and its progress bar for the browser activity. The constructor
 * registers a JavaScript bridge, restores the text zoom from shared preferences, applies script,
 * storage, cache and display settings, and attaches the page and chrome clients last. Each client
 * and bridge is handed this controller, so they share its public fields. animateProgress moves the
 * bar with a ValueAnimator and replaces any animation still running. decodeLiteral turns encoded
 * literals into the bridge name, directory names and extension keys.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.BrowserWebViewClient;
import app.touch.TouchDecodingWebView;
import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.TextDecoder;

import app.util.PixelHelper;
import app.config.AppConfig;

public final class WebViewController {
    public View videoContainer;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View fullScreenView;
    /**
     * Keeps the latest animator so that the next animateProgress call can find and stop it.
     */
    public ValueAnimator progressAnimator;
    public int progressState = 0;
    public final BrowserActivity host;
    public final TouchDecodingWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;

    /**
     * MainApplication.appContext must be set before construction, or this throws
     * IllegalStateException.
     */
    public WebViewController(BrowserActivity host, TouchDecodingWebView webView, ProgressBar progressBar, BrowserActivity context) {
        // The clients are created here but attached only at the end, after every setting has been
        // applied.
        final var webViewClient = new BrowserWebViewClient(1, this);
        final var webChromeClient = new BrowserChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        final var jsBridge = new JsBridge2(this);
        var interfaceName = TextDecoder.decodePart(decodeLiteral(""));
        webView.addJavascriptInterface(jsBridge, interfaceName);
        this.settings.setBlockNetworkImage(false);
        Context appContext = MainApplication.appContext;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current static size is the default when nothing is stored yet.
        int offset = PixelHelper.textSize;
        // AppConfig.preferences is shared static state, created lazily on first use and then
        // reused.
        if (AppConfig.preferences == null) {
            AppConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences preferences = AppConfig.preferences;
        // A stored text size below 50 is reset to 100 and written back
        if ((PixelHelper.textSize = preferences.getInt("", offset)) < 50) {
            PixelHelper.textSize = 100;
            Context resetContext = MainApplication.appContext;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int defaultLevel = PixelHelper.textSize;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the reset value is stored before the constructor
            // goes on.
            AppConfig.preferences.edit().putInt("", defaultLevel).commit();
        }
        this.settings.setTextZoom(PixelHelper.textSize);
        var webSettings = this.webView.getSettings();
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
        final String userAgent = AppConfig.userAgent;
        if (!"".equals(userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        webSettings.setCacheMode(AppConfig.cacheEnabled ? android.webkit.WebSettings.LOAD_DEFAULT : android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE places no size limit of its own on the app cache.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        String cachePath = this.webView.getContext().getApplicationContext().getDir(TextDecoder.decodePart(decodeLiteral("")), Context.MODE_MULTI_PROCESS).getPath();
        webSettings.setAppCachePath(cachePath);
        String databasePath = this.webView.getContext().getDir(TextDecoder.decodePart(decodeLiteral("")), Context.MODE_MULTI_PROCESS).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension object can be null, so the bundle call runs only when it exists.
        if (this.webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(TextDecoder.decodePart(decodeLiteral("")), true);
            data.putBoolean(TextDecoder.decodePart(decodeLiteral("")), false);
            data.putInt(TextDecoder.decodePart(decodeLiteral("")), 1);
            this.webView.getX5WebViewExtension().invokeMiscMethod(TextDecoder.decodePart(decodeLiteral("")), data);
        }
        // The extension is fetched again and null-checked separately before scroll bar fading is
        // turned off.
        var x5Extension = this.webView.getX5WebViewExtension();
        if (x5Extension != null) {
            x5Extension.setScrollBarFadingEnabled(false);
        }
        // Enabling the view and requesting focus in three ways lets it take keyboard and touch
        // input at once.
        this.webView.setEnabled(true);
        this.webView.requestFocus();
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.requestFocusFromTouch();
        // The bar runs from 0 to 100, matching the percentages that animateProgress is given.
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // Negative horizontal padding stretches the bar slightly past its bounds.
        this.progressBar.setPadding(-5, 0, -5, 0);
        this.progressBar.setSecondaryProgress(0);
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(webChromeClient);
    }

    // Base64-decodes the input and takes its second segment; returns the input unchanged on failure
    public static String decodeLiteral(String s) {
        String segment;
        try {
            // Flag 0 is Base64.DEFAULT, and invalid input throws IllegalArgumentException, which
            // the catch handles.
            byte[] bytes = Base64.decode(s, 0);
            String decoded = new String(bytes);
            String[] parts = decoded.split("");
            // Fewer than two segments throws ArrayIndexOutOfBoundsException, which also falls
            // through to returning the input.
            segment = parts[1];
        } catch (Exception e) {
            return s;
        }
        // Turns escaped single quotes back into plain ones.
        String unescaped = segment.replace("\\'", "'");
        String withNewlines = unescaped.replace("", "\n");
        return withNewlines.replace("", "");
    }

    public final void animateProgress(int from, int to, int duration) {
        // Update listeners are removed before cancel so the old animator stops writing to the bar.
        // Its ProgressAnimatorListener stays attached and still receives the cancel and end
        // callbacks.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // A call such as (30, 100, 500) steps the value from 30 to 100 over 500 ms.
        // DecelerateInterpolator makes it move fast at first and slow near 100.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
