package app.browser;

import android.view.View;

/**
 * Swallows the long press on the page (when long press is not allowed): 0 X5, 1 system web view.
 */
public final class PageLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public PageLongClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
