package app.browser;

import app.startup.BrowserActivity;

/**
 * Holds the browser activity a posted job works on.
 */
public final class BrowserHolder {
    public BrowserActivity activity;

    public BrowserHolder(BrowserActivity activity) {
        this.activity = activity;
    }
}
