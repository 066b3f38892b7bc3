/*
 * Handles a click on any of the alert's buttons. It finds which of the controller's three buttons
 * was clicked by comparing views, sends a copy of that button's stored message if there is one,
 * and then always posts message 1 with the dialog to the controller's handler.
 */
package app.dialog;

import android.os.Message;
import android.view.View;

/**
 * The dialog buttons' click listener: sends the clicked button's message, then asks to dismiss.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialogController controller;

    public DialogButtonListener(int kind, AlertDialogController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        Message m = null;
        // Compares views by identity; a clicked button with no stored message sends nothing of its
        // own.
        if (v == controller.positiveButton && controller.positiveMessage != null) {
            // Sends a copy, because sendToTarget() hands the message on to be recycled, and the
            // stored one must stay usable for later clicks.
            m = Message.obtain(controller.positiveMessage);
        } else if (v == controller.negativeButton && controller.negativeMessage != null) {
            m = Message.obtain(controller.negativeMessage);
        } else if (v == controller.neutralButton && controller.neutralMessage != null) {
            m = Message.obtain(controller.neutralMessage);
        }
        if (m != null) {
            m.sendToTarget();
        }
        // Sent for every click, whether or not a button message went first.
        controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
    }
}
