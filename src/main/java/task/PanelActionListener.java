package task;

import android.view.View;

import app.startup.BrowserActivity;

/**
 * The bottom bar's first button (kind 2): opens the panel's page in the browser.
 */
public final class PanelActionListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final String page;
    public final int kind;

    public PanelActionListener(BrowserActivity activity, String page, int kind) {
        this.activity = activity;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.loadUrl(page);
    }
}
