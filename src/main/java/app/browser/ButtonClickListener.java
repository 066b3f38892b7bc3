/*
 * Sends back or forward to whichever web view the activity is using; kind 1 goes back, and any
 * other kind goes forward.
 */
package app.browser;

import android.view.View;

import app.startup.BrowserActivity;
import app.touch.TouchDecodingWebView;

/**
 * The bottom bar's history buttons: 1 goes back, 2 goes forward in the active web view.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int kind;

    public ButtonClickListener(BrowserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // When the active view is a TouchDecodingWebView the X5 view gets the call; otherwise the
        // system web view does.
        if (activity.activeWebView instanceof TouchDecodingWebView) {
            if (kind == 1) {
                activity.x5WebView.goBack();
            } else {
                activity.x5WebView.goForward();
            }
        } else {
            if (kind == 1) {
                activity.systemWebView.goBack();
            } else {
                activity.systemWebView.goForward();
            }
        }
    }
}
