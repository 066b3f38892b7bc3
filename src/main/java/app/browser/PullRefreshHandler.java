/*
 * Connects a pull-to-refresh layout to the page. The pull may begin only when the content is
 * already scrolled to its top, and releasing it reloads the X5 view (kind 0) or the system view
 * (any other kind).
 */
package app.browser;

import android.view.View;

import app.dialog.DialogMessageHandler;
import app.startup.BrowserActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh of the page: reloads the X5 (0) or system (1) web view, then ends the refresh.
 */
public final class PullRefreshHandler implements PtrHandler {
    public final DialogMessageHandler handler;
    public final PtrClassicFrameLayout layout;
    public final int kind;

    public PullRefreshHandler(DialogMessageHandler handler, PtrClassicFrameLayout layout, int kind) {
        this.handler = handler;
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returns true only when the content can't scroll up any further, so a downward drag
        // inside a scrolled page still scrolls the page instead of starting a refresh.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        // The handler's target must be the BrowserActivity; any other object makes this cast
        // throw.
        BrowserActivity activity = (BrowserActivity) handler.target;
        if (kind == 0) {
            activity.x5WebView.reload();
        } else {
            activity.systemWebView.reload();
        }
        // reload() only starts the load, so the header retracts straight away instead of waiting
        // for the page to finish loading.
        layout.refreshComplete();
    }
}
