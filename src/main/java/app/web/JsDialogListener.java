package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * A button of the page's JS alert (1 OK, 0 cancel) or confirm (3 OK, 2 cancel) dialog, system web view.
 */
public final class JsDialogListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsDialogListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1 || kind == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
