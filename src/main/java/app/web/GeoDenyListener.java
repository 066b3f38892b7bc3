package app.web;

import android.content.DialogInterface;

/**
 * The deny button of the page's location prompt (X5): closes the prompt and grants nothing.
 */
public final class GeoDenyListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BrowserChromeClient client;

    public GeoDenyListener(int kind, BrowserChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
