/*
 * Collects the title, the message and two buttons with their listeners, then builds and shows a
 * dialog through DialogBuilder.
 */
package app.browser;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.DialogBuilder;
import app.dialog.DialogParams;

/**
 * A two-button alert (title, message, OK and cancel) shown as the app's own dialog.
 */
public final class AlertBuilder {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public AlertBuilder(Context context) {
        this.context = context;
    }

    /**
     * The fields are read only here, so changes made after show() do not reach the dialog already
     * shown.
     */
    public void show() {
        DialogBuilder builder = new DialogBuilder(context);
        // The cast assumes the builder's params object is a DialogParams.
        DialogParams params = (DialogParams) builder.params;
        params.title = title;
        params.message = message;
        params.positiveText = positiveText;
        params.positiveListener = positiveListener;
        params.negativeText = negativeText;
        params.negativeListener = negativeListener;
        builder.create().show();
    }
}
