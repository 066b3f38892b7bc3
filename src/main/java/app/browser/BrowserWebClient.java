/*
 * Routes WebView navigation and page-lifecycle callbacks to one of two hosts, chosen by the mode
 * given at construction: mode 0 drives a BrowserActivity and any other mode drives a
 * BrowserController. URL handling decides per request whether the WebView loads a link itself,
 * hands it to another app, or opens it in an external browser. On page finish the activity host
 * schedules a timer message, refreshes navigation buttons and injects configured and decoded
 * scripts, while the controller host hides its progress bar and shows the page title. Every
 * decoded string passes through decodeScript.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.startup.BrowserActivity;
import app.startup.TextDecoder;
import app.web.BrowserController;
import app.config.AppConfig;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class BrowserWebClient extends WebViewClient {
    // 0: target is a BrowserActivity, otherwise a BrowserController
    public final int mode;
    /**
     * Holds the host object cast on each callback according to mode, so passing an object that
     * does not match the mode throws ClassCastException at the first callback that uses it.
     */
    public final Object target;

    public BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        marker();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Only mode 1 forwards the request form to the String overload; other modes use the
        // framework default for this overload.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        BrowserActivity activity;
        BrowserController controller;
        switch (mode) {
            case 0:
                activity = (BrowserActivity) this.target;
                // A scheme the activity cannot show is handed to launchIntentUrl, and true keeps
                // the WebView from trying to load it.
                if (!BrowserActivity.isSupportedScheme(activity, url.toLowerCase())) {
                    BrowserActivity.launchIntentUrl(activity, url);
                    return true;
                }
                marker();
                // With an empty host list every supported URL stays in the WebView; otherwise the
                // URL must contain one listed host.
                if (!AppConfig.internalHosts.equals("")) {
                    marker();
                    noteReplacement(",", ",");
                    String[] parts = AppConfig.internalHosts.split(",");
                    int length = parts.length;
                    int i = 0;
                    // The index i is reused as a result flag: 1 when some entry occurs in the URL,
                    // 0 when the loop runs past the last entry.
                    while (true) {
                        if (i >= length) {
                            i = 0;
                            break;
                        }
                        if (url.toLowerCase().contains(parts[i].toLowerCase())) {
                            i = 1;
                            break;
                        }
                        i++;
                    }
                    if (i == 0) {
                        // No listed host matched, so the URL goes to another browser and true
                        // stops the in-app load.
                        BrowserActivity.openInOtherBrowser(activity.self, url);
                        return true;
                    }
                }
                return false;
            default:
                controller = (BrowserController) this.target;
                // Breaking out of this block means the WebView loads the URL itself, through the
                // progress reset below.
                loadInPage: {
                    Uri parse;
                    boolean firstScheme;
                    try {
                        marker();
                        noteReplacement("", "");
                        if (url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                            break loadInPage;
                        }
                        marker();
                        Locale.getDefault();
                        if (url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                            break loadInPage;
                        }
                        marker();
                        // FTP URLs, URLs whose parsed scheme is empty, and any exception during
                        // these checks all fall through to loading in the page.
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        parse = Uri.parse(url);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInPage;
                        }
                        marker();
                        noteReplacement("", "");
                        // The result of this prefix test decides whether the nested prefix checks
                        // below are skipped and the URL goes straight to an outside handler.
                        firstScheme = url.startsWith(TextDecoder.decodePart(decodeScript("")));
                    } catch (Exception e) {
                        break loadInPage;
                    }
                    marker();
                    TimeUnit.values();
                    // This decoded prefix is kept so it can be tested both inside the nested
                    // checks and again after them.
                    String extraPrefix = TextDecoder.decodePart(decodeScript(""));
                    try {
                        if (!firstScheme) {
                            marker();
                            noteReplacement("", "");
                            if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                                marker();
                                Thread.yield();
                                if (!url.startsWith("")) {
                                    marker();
                                    SystemClock.elapsedRealtime();
                                    if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                                        marker();
                                        ViewConfiguration.getLongPressTimeout();
                                        if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                                            marker();
                                            if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                                                marker();
                                                TimeUnit.values();
                                                if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                                                    marker();
                                                    Locale.getDefault();
                                                    if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        marker();
                                                        noteReplacement("", "");
                                                        if (!url.startsWith(TextDecoder.decodePart(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(extraPrefix);
                        marker();
                        noteReplacement("", "");
                        String action = TextDecoder.decodePart(decodeScript(""));
                        // Reaching here hands the URL to another app: an Intent built from a
                        // decoded action and the parsed Uri is started, and true keeps the WebView
                        // from loading it.
                        controller.context.startActivity(new Intent(action, parse));
                        return true;
                    } catch (Exception e) {
                        // the URL is loaded in the page instead
                    }
                }
                // Resets the controller's progress state before animating the bar from 0 to 95,
                // and false lets the WebView load the URL.
                controller.progress = 0;
                controller.progressBar.setProgress(0);
                controller.progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        BrowserActivity activity;
        switch (mode) {
            case 0:
                super.onPageFinished(webView, url);
                activity = (BrowserActivity) this.target;
                // Message 0 is posted to the activity's timer handler 5000 ms after each finished
                // page.
                activity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // The SDK string is parsed as an integer, and navigation buttons are refreshed
                // only on API level 16 or later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                String pageScript = AppConfig.pageScript;
                marker();
                String extraScript = "";
                noteReplacement("", "");
                // Scripts run in a fixed order: the configured page script when non-empty, then
                // the decoded base script unless skipped, then one combined script.
                if (!"".equals(pageScript)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                if (!AppConfig.skipBaseScript) {
                    marker();
                    noteReplacement("", "");
                    activity.systemWebView.evaluateJavascript(TextDecoder.decodePart(decodeScript("")), null);
                }
                WebView systemWebView = activity.systemWebView;
                marker();
                // The combined script is a decoded prefix, an optional decoded extra part when
                // extraScriptEnabled is set, and a decoded suffix, sent in a single
                // evaluateJavascript call.
                StringBuilder script = new StringBuilder(TextDecoder.decodePart(decodeScript("")));
                if (AppConfig.extraScriptEnabled) {
                    marker();
                    Parcel.obtain();
                    extraScript = TextDecoder.decodePart(decodeScript(""));
                }
                script.append(extraScript);
                marker();
                noteReplacement("", "");
                // A null callback means the script's result is discarded.
                systemWebView.evaluateJavascript(
                        script.append(TextDecoder.decodePart(decodeScript(""))).toString(),
                        null);
                marker();
                break;
            default:
                BrowserController controller = (BrowserController) this.target;
                // On the controller host, finishing a page hides the progress bar, reveals the
                // WebView and replaces the address text with the page title when a host is
                // attached.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                if (controller.host != null) {
                    controller.host.setAddressText(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                marker();
                break;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (mode) {
            case 1:
                super.onLoadResource(webView, url);
                marker();
                break;
            default:
                super.onLoadResource(webView, url);
                marker();
                break;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (mode) {
            case 1:
                BrowserController controller = (BrowserController) this.target;
                // While a page loads, the controller's address field shows the URL being loaded;
                // this branch does not call the superclass.
                if (controller.host != null) {
                    controller.host.setAddressText(url);
                }
                marker();
                break;
            default:
                super.onPageStarted(webView, url, favicon);
                marker();
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                marker();
                break;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                marker();
                break;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (mode) {
            case 1:
                marker();
                // Returning null lets the WebView fetch every resource itself.
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                marker();
                return response;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // In mode 1 any certificate error cancels the load, so the page is not shown.
                handler.cancel();
                marker();
                break;
            default:
                super.onReceivedSslError(webView, handler, error);
                marker();
                break;
        }
    }

    // Decodes Base64 text and returns its second separated part with the escapes replaced.
    public static String decodeScript(String encoded) {
        String payload;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.yield();
            String decoded = new String(bytes);
            marker();
            noteReplacement("", "");
            String[] parts = decoded.split("");
            System.nanoTime();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Thread.yield();
        marker();
        marker();
        noteReplacement("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Locale.getDefault();
        marker();
        marker();
        noteReplacement("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Thread.currentThread();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        noteReplacement("", "");
        String result = withNewlines.replace("", "");
        Locale.getDefault();
        marker();
        return result;
    }

    public static void noteReplacement(String from, String to) {}

    public static String marker() {
        return "";
    }
}
