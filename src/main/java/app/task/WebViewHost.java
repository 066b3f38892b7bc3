package app.task;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Holds a popup window and the view it is shown at.
 */
public final class WebViewHost {
    public final PopupWindow popup;
    public View anchor;

    public WebViewHost(PopupWindow popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void build(int x, int y, boolean focusable, boolean outsideTouchable) {
        popup.setFocusable(focusable);
        popup.setOutsideTouchable(outsideTouchable);
        popup.showAsDropDown(anchor, x, y);
    }
}
