package app.task;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a web view the focus when a touch begins (2 system, 3 X5), so its text fields take typing.
 */
public final class WebViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public WebViewTouchListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.requestFocus();
        }
        return false;
    }
}
