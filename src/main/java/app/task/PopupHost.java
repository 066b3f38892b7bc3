/*
 * Wraps one popup window with an anchor that can be replaced. show sets the focus and
 * outside-touch flags first, then places the popup below the anchor, offset by x and y pixels.
 */
package app.task;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Holds a popup window and the view it is shown at.
 */
public final class PopupHost {
    public final PopupWindow popup;
    public View anchor;

    public PopupHost(PopupWindow popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(int x, int y, boolean focusable, boolean outsideTouchable) {
        popup.setFocusable(focusable);
        popup.setOutsideTouchable(outsideTouchable);
        popup.showAsDropDown(anchor, x, y);
    }
}
