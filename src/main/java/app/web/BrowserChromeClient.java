/*
 * Handles the WebView's browser-chrome callbacks for one WebViewController. It turns page alerts,
 * confirms and geolocation requests into AlertBuilder dialogs. It moves video fullscreen views in
 * and out of the activity's decor view, and it updates the controller's progress bar, webView
 * visibility and address text as pages load. All state lives on the shared controller:
 * videoContainer, fullScreenView and customViewCallback are written here and read back by later
 * callbacks, so onShowCustomView must run before onHideCustomView has anything to restore. File
 * choosers and permission requests are handed on to BrowserActivity and ActionTask.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.TextDecoder;

import app.task.ActionTask;

import app.browser.AlertBuilder;

import co5b.fhk2.R;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.webview.AnalyticsEvent;

import app.config.AppConfig;

import app.analytics.Analytics;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Shared controller whose context must be an Activity, and for file choosers and the menu
     * popup a BrowserActivity, because several callbacks cast it without checking.
     */
    public final WebViewController controller;

    public BrowserChromeClient(final WebViewController webViewController) {
        super();
        this.controller = webViewController;
        new ArrayList<>();
        emptyMarkerChrome();
    }

    // Base64-decodes the text, keeps its second part and unescapes it
    public static String decodeText(String encoded) {
        // Any failure in decoding or in picking the second element, such as input that is not
        // Base64 or splits into fewer than two pieces, lands in the catch and returns the input
        // unchanged.
        String part;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(encoded, 0);
            System.nanoTime();
            String decoded = new String(bytes);
            emptyMarkerChrome();
            String[] body = decoded.split("");
            Thread.yield();
            part = body[1];
        } catch (Exception e) {
            emptyMarkerChrome();
            return encoded;
        }
        emptyMarkerChrome();
        System.currentTimeMillis();
        emptyMarkerChrome();
        String unquoted = part.replace("\\'", "'");
        emptyMarkerChrome();
        Locale.getDefault();
        emptyMarkerChrome();
        Executors.defaultThreadFactory();
        String withNewlines = unquoted.replace("", "\n");
        System.currentTimeMillis();
        emptyMarkerChrome();
        emptyMarkerChrome();
        String result = withNewlines.replace("", "");
        System.currentTimeMillis();
        emptyMarkerChrome();
        return result;
    }

    public static void traceCallChrome(String name, String value) {
    }

    public static String emptyMarkerChrome() {
        return "";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached on the controller, so every later call
        // returns the same View instead of inflating a new one.
        WebViewController ctrl = this.controller;
        if (ctrl.videoContainer == null) {
            ctrl.videoContainer = LayoutInflater.from(ctrl.context).inflate(R.layout.video_loading, null);
        }
        View videoContainer = ctrl.videoContainer;
        emptyMarkerChrome();
        return videoContainer;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        WebViewController webViewController = this.controller;
        emptyMarkerChrome();
        traceCallChrome("", "");
        // The dialog message is built from a decoded prefix, the host of the page now shown and a
        // decoded suffix, and the button labels are decoded the same way.
        String messagePrefix = TextDecoder.decodePart(decodeText(""));
        try {
            AlertBuilder alertBuilder = new AlertBuilder(webViewController.context);
            alertBuilder.title = webViewController.context.getString(R.string.prompt_title);
            // new URL throws MalformedURLException when the current URL is null or cannot be
            // parsed; the catch below swallows it, so no dialog appears and the callback is never
            // answered.
            StringBuilder sb = new StringBuilder(messagePrefix).append(new URL(webViewController.webView.getUrl()).getHost());
            emptyMarkerChrome();
            traceCallChrome("", "");
            alertBuilder.message = sb.append(TextDecoder.decodePart(decodeText(""))).toString();
            emptyMarkerChrome();
            traceCallChrome("", "");
            String allowText = TextDecoder.decodePart(decodeText(""));
            // The allow listener is built with both the callback and the origin, while the deny
            // listener gets only this client and mode 0.
            GeoPermissionListener setPositiveButtonListener = new GeoPermissionListener(this, callback, origin);
            alertBuilder.positiveText = allowText;
            alertBuilder.positiveListener = setPositiveButtonListener;
            emptyMarkerChrome();
            String denyText = TextDecoder.decodePart(decodeText(""));
            GeoDenyListener setNegativeButtonListener = new GeoDenyListener(0, this);
            alertBuilder.negativeText = denyText;
            alertBuilder.negativeListener = setNegativeButtonListener;
            alertBuilder.show();
        } catch (final Exception ignored) {
        }
        emptyMarkerChrome();
    }

    @Override
    public final void onHideCustomView() {
        // Nothing happens unless video is enabled and onShowCustomView has stored a fullscreen
        // view, so a second hide call finds fullScreenView null and does nothing.
        if (!AppConfig.disableVideo) {
            WebViewController ctrl = this.controller;
            if (ctrl.fullScreenView != null) {
                String orientationLabel = AppConfig.orientationSetting;
                emptyMarkerChrome();
                traceCallChrome("", "");
                ((Activity) ctrl.context).setRequestedOrientation(!orientationLabel.equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ctrl.fullScreenView.setVisibility(View.GONE);
                ((ViewGroup) ((Activity) ctrl.context).getWindow().getDecorView()).removeView(ctrl.fullScreenView);
                // Clearing the field before notifying the callback lets the next onShowCustomView
                // accept a new view instead of refusing it as already shown.
                ctrl.fullScreenView = null;
                ctrl.customViewCallback.onCustomViewHidden();
                ctrl.webView.setVisibility(View.VISIBLE);
                Context context = ctrl.context;
                // onShowCustomView forced fullscreen on, so the activity's configured default is
                // reapplied here.
                if (context instanceof BrowserActivity) {
                    ((BrowserActivity) context).applyFullscreen(AppConfig.defaultFullscreen);
                }
            }
        }
        emptyMarkerChrome();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // Returning true tells the WebView that this client owns the dialog, so the page's alert
        // stays blocked until one of the JsResultListener instances (modes 1 and 0) completes the
        // JsResult.
        WebViewController webViewController = this.controller;
        try {
            Context context = webViewController.context;
            Context context2 = webViewController.context;
            AlertBuilder alertBuilder = new AlertBuilder(context);
            alertBuilder.title = context2.getString(R.string.prompt_title);
            alertBuilder.message = message;
            String string = context2.getString(R.string.ok);
            JsResultListener setPositiveButtonListener = new JsResultListener(jsResult, 1);
            alertBuilder.positiveText = string;
            alertBuilder.positiveListener = setPositiveButtonListener;
            String string2 = context2.getString(R.string.cancel);
            JsResultListener setNegativeButtonListener = new JsResultListener(jsResult, 0);
            alertBuilder.negativeText = string2;
            alertBuilder.negativeListener = setNegativeButtonListener;
            alertBuilder.show();
        } catch (Exception ignored) {
            // If the dialog cannot be built, the result is cancelled at once so the page is not
            // left waiting.
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // Follows the onJsAlert flow with listener modes 3 and 2 and a confirm title, but has no
        // try/catch, so an exception while building the dialog propagates out of the callback.
        WebViewController webViewController = this.controller;
        AlertBuilder alertBuilder = new AlertBuilder(webViewController.context);
        Context context = webViewController.context;
        alertBuilder.title = context.getString(R.string.confirm_title);
        alertBuilder.message = message;
        String string = context.getString(R.string.ok);
        JsResultListener setPositiveButtonListener = new JsResultListener(jsResult, 3);
        alertBuilder.positiveText = string;
        alertBuilder.positiveListener = setPositiveButtonListener;
        String string2 = context.getString(R.string.cancel);
        JsResultListener setNegativeButtonListener = new JsResultListener(jsResult, 2);
        alertBuilder.negativeText = string2;
        alertBuilder.negativeListener = setNegativeButtonListener;
        alertBuilder.show();
        return true;
    }

    /**
     * Hands the request to ActionTask mode 11 on the activity's UI thread; the request is neither
     * granted nor denied in this method.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) this.controller.context).runOnUiThread(new ActionTask(this, 11, permissionRequest));
        emptyMarkerChrome();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        WebViewController ctrl = this.controller;
        // Example: with progressState 97 and newProgress 45, the bar animates toward 100 and is
        // then hidden. A hidden webView is shown only once newProgress reaches 60, so between 40
        // and 59 it can stay hidden while the bar is already gone.
        if (ctrl.progressState >= 95 && newProgress >= 40) {
            ctrl.animateProgress(ctrl.progressState, 100, 100);
        }
        if (newProgress >= 40 && ctrl.progressBar.getVisibility() == View.VISIBLE) {
            ctrl.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && ctrl.webView.getVisibility() != View.VISIBLE) {
            ctrl.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        emptyMarkerChrome();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        emptyMarkerChrome();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewController ctrl = this.controller;
        // host may be null, and then the title is dropped; otherwise the page title, not its URL,
        // is written into the address field.
        BrowserActivity browserActivity = ctrl.host;
        if (browserActivity != null) {
            browserActivity.setAddressText(title);
        }
        emptyMarkerChrome();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        emptyMarkerChrome();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Every call, even one refused below, records analytics event 332341 and sets both
        // MainApplication flags to true.
        boolean wasEnabled = MainApplication.enabled;
        AnalyticsEvent buildEvent = new AnalyticsEvent(332341);
        Analytics analytics = Analytics.getInstance();
        analytics.track(buildEvent);
        MainApplication.enabled = true;
        MainApplication.ready = true;
        WebViewController ctrl = this.controller;
        // Fullscreen is applied before the disableVideo check, so it is applied even when the
        // video view is refused.
        if (ctrl.context instanceof BrowserActivity) {
            ((BrowserActivity) ctrl.context).applyFullscreen(true);
        }
        if (AppConfig.disableVideo) {
            // With video disabled, the view is refused at once and the webView stays visible.
            customViewCallback.onCustomViewHidden();
        } else {
            ctrl.webView.setVisibility(View.GONE);
            // Only one fullscreen view is kept. A second request while one is showing is refused
            // and returns early, skipping the menu popup and leaving the webView hidden.
            if (ctrl.fullScreenView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                emptyMarkerChrome();
                return;
            }
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so the view is first detached from its current parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ctrl.fullScreenView = view;
            ((ViewGroup) ((Activity) ctrl.context).getWindow().getDecorView()).addView(ctrl.fullScreenView, layoutParams);
            // Stored so that onHideCustomView can notify the same callback when leaving
            // fullscreen.
            ctrl.customViewCallback = customViewCallback;
        }
        if (AppConfig.showMenuPopup) {
            // Requires the context to be a BrowserActivity. Its menu popup drops down from the
            // popup_anchor view and is passed to a PopupAutoHider, which is started.
            BrowserActivity browserActivity = (BrowserActivity) ctrl.context;
            PopupWindow popupWindow = browserActivity.menuPopup;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.popup_anchor));
            new PopupAutoHider(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);
        emptyMarkerChrome();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback valueCallback, WebChromeClient.FileChooserParams params) {
        // The callback is parked on the activity, which must later deliver the chosen files;
        // returning true tells the WebView that a chooser is being shown.
        WebViewController webViewController = this.controller;
        ((BrowserActivity) webViewController.context).x5FileArrayCallback = valueCallback;
        ((BrowserActivity) webViewController.context).showFileChooser();
        return true;
    }

    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        // This three-argument form stores its callback in x5FileCallback rather than
        // x5FileArrayCallback; acceptType and capture are not used.
        WebViewController webViewController = this.controller;
        ((BrowserActivity) webViewController.context).x5FileCallback = valueCallback;
        ((BrowserActivity) webViewController.context).showFileChooser();
        emptyMarkerChrome();
    }
}
