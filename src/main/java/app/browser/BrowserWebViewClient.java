/*
 * Routes the page-lifecycle and navigation callbacks of a com.tencent.smtt WebView to one of two
 * hosts, chosen by the mode given at construction: mode 0 drives a BrowserActivity, and any other
 * mode drives a WebViewController. In mode 0, each finished page can have a sampled pixel colour
 * passed to PixelHelper, posts a delayed timer message, refreshes the navigation buttons and runs
 * scripts built by decodePayload and TextDecoder. Also in mode 0, a link click stays in the view,
 * goes to another browser or is launched as an intent, depending on its scheme and the configured
 * host list. In the other modes, the callbacks drive the controller's progress bar and the host's
 * address text, and some URLs are sent out as intents. Mode and target are fixed at construction,
 * and each branch that touches target casts it to the type its mode expects.
 */
package app.browser;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.startup.TextDecoder;
import app.util.PixelHelper;
import app.web.WebViewController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * WebViewClient shared by the browser activity (mode 0, target is a BrowserActivity)
 * and the in-app webview (other modes, target is a WebViewController).
 */
public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Selects the branch in the callbacks: 0 means target is a BrowserActivity; other values take
     * the WebViewController branch, though some callbacks test only for 1 and send mode 0 and the
     * remaining values to the superclass.
     */
    public final int mode;
    /**
     * The host object, cast inside the mode branches; a type that does not match mode makes those
     * casts throw ClassCastException.
     */
    public final Object target;

    public BrowserWebViewClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        blank();
    }

    public static void trace(String prefix, String main) {}

    public static String blank() {
        return "";
    }

    /**
     * Base64-decodes the input and returns its second segment with quote escapes unwound;
     * on failure the input is returned unchanged.
     */
    public static String decodePayload(String joined) {
        // Any exception while decoding or splitting, such as malformed Base64 or a split result
        // with fewer than two elements, returns the input unchanged.
        String segment;
        try {
            VelocityTracker.obtain();
            byte[] decoded = Base64.decode(joined, Base64.DEFAULT);
            Collections.emptyList();
            // new String without a charset uses the platform default charset, which is UTF-8 on
            // Android.
            String result = new String(decoded);
            blank();
            trace("", "");
            String[] parts = result.split("");
            Thread.currentThread();
            // Index 1 of the split result is read; an array shorter than two elements throws, and
            // the catch path returns the input.
            segment = parts[1];
        } catch (Exception ignored) {
            blank();
            return joined;
        }
        Parcel.obtain();
        blank();
        TimeUnit.values();
        blank();
        SystemClock.elapsedRealtime();
        // Turns escaped single quotes back into plain ones, for example it\'s becomes it's.
        String unescaped = segment.replace("\\'", "'");
        Resources.getSystem();
        blank();
        Collections.emptySet();
        blank();
        trace("\n", "\n");
        // Replacing an empty target inserts the replacement at every position, so "ab" becomes
        // "\na\nb\n".
        String withBreaks = unescaped.replace("", "\n");
        blank();
        blank();
        SystemClock.uptimeMillis();
        String cleaned = withBreaks.replace("", "");
        Looper.getMainLooper();
        blank();
        return cleaned;
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (mode) {
            case 1: {
                super.onLoadResource(webView, url);
                blank();
                break;
            }

            default: {
                super.onLoadResource(webView, url);
                blank();
                break;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                super.onPageFinished(webView, url);
                String pixelId = AppConfig.pixelId;
                blank();
                Parcel.obtain();
                String extra = "";
                // An empty pixel id enables sampling: the pixel at x=100, y=3 of the drawing cache
                // is handed to PixelHelper along with the activity.
                if ("".equals(pixelId)) {
                    // getDrawingCache can return null, which skips sampling; a bitmap narrower
                    // than 101 or shorter than 4 pixels makes getPixel throw.
                    Bitmap bitmap = webView.getDrawingCache();
                    if (bitmap != null) {
                        int pixel = bitmap.getPixel(100, 3);
                        PixelHelper.applyPageColor(activity, pixel);
                    }
                }

                // Posts message 0 to the activity's timer handler 5000 ms later, once for every
                // finished page.
                activity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string; parseInt turns it into a number
                // compared with JELLY_BEAN (16), so updateNavButtons runs only on API 16 and
                // above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }

                // Script order per page: the configured page script if set, then the base script
                // unless skipped, then the assembled script; each call passes a null callback, so
                // results are discarded.
                if (!"".equals(AppConfig.pageScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.pageScript, null);
                }

                if (!AppConfig.skipBaseScript) {
                    WebView scriptView = activity.x5WebView;
                    blank();
                    trace("", "");
                    scriptView.evaluateJavascript(TextDecoder.decode(decodePayload("")), null);
                }

                WebView pageView = activity.x5WebView;
                blank();
                trace("", "");
                String prefix = TextDecoder.decode(decodePayload(""));
                // The final script is the prefix, then extra (still empty unless
                // extraScriptEnabled), then a suffix, joined in that order and run in one
                // evaluateJavascript call.
                StringBuilder script = new StringBuilder(prefix);
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    Collections.emptyList();
                    extra = TextDecoder.decode(decodePayload(""));
                }

                script = script.append(extra);
                blank();
                String javascript = script.append(TextDecoder.decode(decodePayload("")))
                        .toString();
                pageView.evaluateJavascript(javascript, null);
                blank();
                break;
            }

            default: {
                WebViewController controller = (WebViewController) target;
                // Hides the progress bar that the URL-loading branch below shows and reveals the
                // webview; the host's address text gets the page title only when a host is
                // attached.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                BrowserActivity host = controller.host;
                if (host != null) {
                    host.setAddressText(webView.getTitle());
                }

                super.onPageFinished(webView, url);
                blank();
                break;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (mode) {
            // Only mode 1 shows the starting URL in the host's address text, and it skips the
            // superclass call; mode 0 and every other mode just delegate.
            case 1: {
                BrowserActivity host = ((WebViewController) target).host;
                if (host != null) {
                    host.setAddressText(url);
                }

                blank();
                break;
            }

            default: {
                super.onPageStarted(webView, url, favicon);
                blank();
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                break;
            }

            default: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1: {
                // Cancelling aborts the load when the certificate check fails; other modes leave
                // the decision to the superclass.
                handler.cancel();
                blank();
                break;
            }

            default: {
                super.onReceivedSslError(webView, handler, error);
                blank();
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (mode) {
            case 1: {
                blank();
                // Returning null lets the webview fetch the resource itself.
                return null;
            }

            default: {
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                blank();
                return response;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (mode) {
            case 1: {
                // Unwraps the request URL and reroutes to the String overload, where mode 1 lands
                // in the controller branch.
                return this.shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }

            default: {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                // The URL is lowercased only for the scheme test; unsupported schemes go to
                // launchIntentUrl and are consumed by returning true.
                if (BrowserActivity.isSupportedScheme(activity, url.toLowerCase())) {
                    String schemesToCheck = AppConfig.internalHosts;
                    blank();
                    trace("", "");
                    if (!schemesToCheck.equals("")) {
                        String schemeList = AppConfig.internalHosts;
                        blank();
                        TimeUnit.values();
                        boolean match = false;
                        // Entries are not trimmed, so a space after a comma becomes part of the
                        // entry; an empty entry between two commas is a substring of every URL and
                        // matches all of them.
                        String[] schemes = schemeList.split(",");
                        int count = schemes.length;

                        int index = 0;
                        while (true) {
                            if (index >= count) {
                                // No listed scheme matched: hand the URL to another browser.
                                if (!match) {
                                    BrowserActivity.openInOtherBrowser(activity.self, url);
                                    return true;
                                }
                                break;
                            }

                            String scheme = schemes[index];
                            if (!url.toLowerCase().contains(scheme.toLowerCase())) {
                                ++index;
                            } else {
                                match = true;
                                break;
                            }
                        }
                    }
                } else {
                    BrowserActivity.launchIntentUrl(activity, url);
                    return true;
                }

                // false tells the webview to load the URL itself.
                return false;
            }

            default: {
                WebViewController controller = (WebViewController) target;
                // Breaking out of this block loads the URL in the webview itself.
                loadInView: {
                    Uri uri;
                    boolean matchesFirstPrefix;
                    try {
                        blank();
                        trace("", "");
                        // Two decoded prefixes, ftp URLs and URLs without a scheme skip the intent
                        // path and load in the view; any exception in these checks does the same.
                        if (url.startsWith(TextDecoder.decode(decodePayload("")))) {
                            break loadInView;
                        }
                        blank();
                        Looper.getMainLooper();
                        if (url.startsWith(TextDecoder.decode(decodePayload("")))) {
                            break loadInView;
                        }
                        blank();
                        trace("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        // Uri.parse does not validate, so a relative string such as page.html
                        // yields a null scheme, which TextUtils.isEmpty treats as empty.
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        trace("", "");
                        matchesFirstPrefix = url.startsWith(TextDecoder.decode(decodePayload("")));
                    } catch (Exception ignored) {
                        break loadInView;
                    }
                    blank();
                    trace("", "");
                    String otherPrefix = TextDecoder.decode(decodePayload(""));
                    try {
                        if (!matchesFirstPrefix) {
                            blank();
                            trace("", "");
                            if (!url.startsWith(TextDecoder.decode(decodePayload("")))) {
                                blank();
                                trace("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    trace("", "");
                                    if (!url.startsWith(TextDecoder.decode(decodePayload("")))) {
                                        blank();
                                        trace("", "");
                                        if (!url.startsWith(TextDecoder.decode(decodePayload("")))) {
                                            blank();
                                            trace("", "");
                                            if (!url.startsWith(TextDecoder.decode(decodePayload("")))) {
                                                blank();
                                                trace("", "");
                                                if (!url.startsWith(TextDecoder.decode(decodePayload("")))) {
                                                    blank();
                                                    trace("", "");
                                                    if (!url.startsWith(TextDecoder.decode(decodePayload("")))
                                                            && !url.startsWith(otherPrefix)) {
                                                        blank();
                                                        trace("", "");
                                                        if (!url.startsWith(TextDecoder.decode(decodePayload("")))) {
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
                        url.startsWith(otherPrefix);
                        blank();
                        trace("", "");
                        String action = TextDecoder.decode(decodePayload(""));
                        // The intent pairs a decoded action with the parsed URI and is started
                        // from the controller's context; if that throws, for example when no
                        // activity can handle it, the catch falls through to the in-view load
                        // below.
                        Intent intent = new Intent(action, uri);
                        controller.context.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                    }
                }

                // Resets the progress state and bar, shows the bar and animates it from 0 to 95
                // over 400 units; onPageFinished hides it again, and returning false lets the
                // webview load the URL.
                controller.progressState = 0;
                ProgressBar bar = controller.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
