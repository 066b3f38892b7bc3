/*
 * Routes WebView chrome events into a BrowserController. JavaScript alerts and confirms become
 * AlertBuilder dialogs whose buttons finish the JsResult through JsDialogListener. Progress
 * updates toggle the controller's progress bar and web view, and titles go to the host
 * BrowserActivity's address text. Full-screen video works as a pair: onShowCustomView hides the
 * web view, attaches the supplied view to the window's decor view and stores it and its callback
 * on the controller, and onHideCustomView detaches it, calls that stored callback and restores
 * orientation and full-screen mode. Permission requests run as an ActionTask on the UI thread, and
 * file chooser callbacks are stored on the activity for its chooser to complete.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AlertBuilder;

import co5b.fhk2.R;

import app.startup.BrowserActivity;
import app.startup.MainApplication;

import app.webview.AnalyticsEvent;

import app.analytics.Analytics;

import app.config.AppConfig;

import app.task.ActionTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Handles JavaScript dialogs, permission requests, full-screen views and file
 * choosers for the browser's WebView.
 */
public final class ChromeClient extends WebChromeClient {

    public static final int flag = 0;
    /**
     * Shared by every callback. Several handlers cast its context to Activity or BrowserActivity,
     * so on those paths it must be the hosting activity.
     */
    public final BrowserController controller;
    public ChromeClient(BrowserController controller) {
        this.controller = controller;
        new ArrayList<>();
        marker();
    }

    /**
     * Decodes Base64 text, keeps its second segment and unescapes quotes and
     * line breaks. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64Text(String base64Text) {
        // Base64.decode with flag 0 throws IllegalArgumentException on malformed input. Text
        // without the separator splits into a single segment, so reading segments[1] throws. Both
        // land in the catch, which returns the original argument.
        String str = base64Text;
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(str, 0);
            Looper.getMainLooper();
            String plainText = new String(decodedBytes);
            marker();
            noop("übč", "übč");
            // Only the part between the first and second occurrence of the separator is kept.
            // Anything after a second separator is dropped.
            String[] segments = plainText.split("übč");
            VelocityTracker.obtain();
            str = segments[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        SystemClock.elapsedRealtime();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        // Unescaping runs in order: backslash-quote becomes a quote, a literal backslash-n pair
        // becomes a line break, and a literal backslash-r pair is removed. For example, the
        // characters it\'s\nok\r become it's, a line break, then ok.
        String replaced1 = str.replace("\\'", "'");
        Executors.defaultThreadFactory();
        marker();
        noop("\\n", "\\n");
        marker();
        SystemClock.uptimeMillis();
        String replaced2 = replaced1.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        marker();
        marker();
        noop("", "");
        str = replaced2.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return str;
    }
    /**
     * Shows JavaScript alerts in an app dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Context context = controller.context;
        try {
            Context activity = controller.context;
            AlertBuilder builder = new AlertBuilder(context);
            builder.title = activity.getString(R.string.au);
            builder.message = message;
            String yesText = activity.getString(R.string.ak);
            // Both buttons finish the same JsResult. The codes 1 for positive and 0 for negative
            // tell JsDialogListener which action to take.
            JsDialogListener positiveListener = new JsDialogListener(result, 1);

            builder.positiveText = yesText;
            builder.positiveListener = positiveListener;
            String noText = activity.getString(R.string.ai);
            JsDialogListener negativeListener = new JsDialogListener(result, 0);

            builder.negativeText = noText;
            builder.negativeListener = negativeListener;

            builder.show();

        } catch (Exception e) {
            // Returning true tells WebView the app owns the dialog, so the JsResult has to be
            // finished. Cancelling here does that when the dialog could not be built or shown.
            result.cancel();
        }

        return true;
    }

    /**
     * Handles javascript confirm dialogs.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertBuilder builder = new AlertBuilder(controller.context);
        Context activity = controller.context;
        builder.title = activity.getString(R.string.av);
        builder.message = message;
        String yesText = activity.getString(R.string.ak);
        // Codes 3 and 2 keep the confirm buttons apart from the alert's 1 and 0 inside
        // JsDialogListener.
        JsDialogListener positiveListener = new JsDialogListener(result, 3);

        builder.positiveText = yesText;
        builder.positiveListener = positiveListener;
        String noText = activity.getString(R.string.ai);
        JsDialogListener negativeListener = new JsDialogListener(result, 2);

        builder.negativeText = noText;
        builder.negativeListener = negativeListener;
        builder.show();

        return true;
    }

    /**
     * Leaves the creation of new windows to the default handling.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Finishes the progress animation, hides the progress bar and shows the
     * page as loading advances.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        BrowserController controller = this.controller;
        // controller.progress holds the bar's animated value. For example, at 96 with a report of
        // 50 the bar is animated on to 100. At 80 with a report of 90 there is no animation, but
        // the bar is still hidden and the web view shown by the checks below.
        if (controller.progress >= 95 && progress >= 40)
            controller.animateProgress(controller.progress, 100, 100);

        if (progress >= 40) {
            if (controller.progressBar.getVisibility() == View.VISIBLE)
                controller.progressBar.setVisibility(View.GONE);

        }
        // The web view is revealed at 60, later than the bar is hidden at 40. A report between 40
        // and 59 therefore hides the bar but leaves a hidden web view hidden.
        if (progress >= 60) {
            if (controller.webView.getVisibility() != View.VISIBLE)
                controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
        marker();
    }

    /**
     * Returns the view shown while a video is loading, inflating it once.
     */
    @Override
    public View getVideoLoadingProgressView() {
        BrowserController controller = this.controller;
        // Inflated with a null parent and cached on the controller, so later video loads reuse the
        // same view.
        if (controller.loadingView == null)
            controller.loadingView = LayoutInflater.from(controller.context).inflate(
                    R.layout.ag, null);
        View view = controller.loadingView;
        marker();
        return view;
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url,
                                       boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    /**
     * Passes the page title on to the browser activity.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserController controller = this.controller;
        // When host is null the title is simply dropped.
        BrowserActivity activity = controller.host;
        if (activity != null) {
            activity.setAddressText(title);
        }
        marker();
    }

    /**
     * This is called when content such as a video enters full screen.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        boolean b = MainApplication.enabled;
        // The analytics event is tracked and both MainApplication flags are set to true on every
        // full-screen entry, before the video setting is checked.
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(332341);
        Analytics.getInstance().track(analyticsEvent);
        b = true;
        MainApplication.enabled = b;
        MainApplication.ready = b;
        BrowserController controller = this.controller;
        Context activity = controller.context;
        // Full-screen mode is applied only when the context really is a BrowserActivity.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).applyFullscreen(true);
        }

        // With video disabled by configuration, the callback is told at once that the view is
        // hidden, so the content leaves full screen without anything being attached.
        if (AppConfig.disableVideo) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);

            // Only one custom view is kept. If one is already stored, the new request is refused
            // through its callback and the method returns early, after the web view has already
            // been hidden and without showing the menu popup.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }

            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that already has one. So the view is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            controller.customView = view;
            // Adding to the decor view places the video above the whole activity layout. This cast
            // requires the context to be an Activity.
            ViewGroup decor = (ViewGroup) ((Activity) activity).getWindow().getDecorView();
            decor.addView(controller.customView, layoutParams);
            // Kept so onHideCustomView can tell WebView when full screen ends.
            controller.customViewCallback = callback;
        }

        // When configured, the activity's menu popup is anchored below the view with id dm and a
        // PopupAutoHider is started for it. This path casts the context to BrowserActivity without
        // a type check.
        if (AppConfig.showMenuPopup) {
            PopupWindow popup = ((BrowserActivity) activity).menuPopup;
            popup.showAsDropDown(((BrowserActivity) activity).findViewById(R.id.dm));
            PopupAutoHider hider = new PopupAutoHider(popup);

            hider.start();
        }

        super.onShowCustomView(view, callback);
        marker();
    }

    /**
     * Returns a constant; the call has no effect.
     */
    public static String marker() {
        return "tyazqdcz5oojxmdozo6fzv3mmmcu9e2ag2370tf7w_z5";
    }

    public static void noop(String first, String second) {
    }

    /**
     * This is called when the full-screen custom view is left.
     */
    @Override
    public void onHideCustomView() {
        if (!AppConfig.disableVideo) {
            BrowserController controller = this.controller;
            if (controller.customView == null) {
                marker();
                return; // No custom view is showing
            }
            Context activity = controller.context;

            Activity hostActivity = (Activity) activity;
            String orientation = AppConfig.orientationSetting;
            marker();
            noop("x5xhxI/DvGLEjWZhbHNlw7xixI3Fq2HEjw==", "x5xhxI/DvGLEjWZhbHNlw7xixI3Fq2HEjw==");
            // Landscape is requested when the configured orientation setting equals the decoded
            // constant, portrait otherwise. If decoding fails, decodeBase64Text hands back its
            // argument unchanged.
            hostActivity.setRequestedOrientation((orientation.equals(decodeBase64Text("x5xhxI/DvGLEjWZhbHNlw7xixI3Fq2HEjw==")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            controller.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) activity).getWindow().getDecorView()).removeView(controller.customView);
            // The field is cleared before WebView is notified. If the notification leads to
            // another hide call, that call returns at the null check instead of removing the view
            // twice.
            controller.customView = null;
            controller.customViewCallback.onCustomViewHidden();

            controller.webView.setVisibility(View.VISIBLE);

            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).applyFullscreen(AppConfig.defaultFullscreen);
            }
        }
        marker();
    }

    /**
     * Handles permission requests from web content on the UI thread.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity) controller.context).runOnUiThread(
                new ActionTask(this, 10, request));
        marker();
    }

    /**
     * Stores the file chooser callback and opens the activity's chooser menu.
     */
    @Override
    public boolean onShowFileChooser(WebView root, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // The callback is stored on BrowserActivity, which must later pass it the chosen Uris or
        // null. Returning true tells WebView the app will do so.
        BrowserController controller = this.controller;
        ((BrowserActivity) controller.context).systemFileCallback = valueCallback;
        ((BrowserActivity) controller.context).showFileChooser();
        return true;
    }
}
