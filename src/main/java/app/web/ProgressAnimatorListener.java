/*
 * Hides the progress bar at the end of an animation, but only if the controller's stored progress
 * is exactly 100. The kind decides which controller class target is cast to.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the progress bar when the animation ends at 100: 0 for a BrowserController, 1 for a WebViewController.
 */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public ProgressAnimatorListener(int kind, Object target) {
        // Any kind other than 0 is treated as a WebViewController; a target of the wrong class
        // throws ClassCastException.
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 0) {
            BrowserController controller = (BrowserController) target;
            // ProgressUpdateListener writes this value on every frame. A run that reaches 100
            // hides the bar, while one cancelled at 60 leaves it shown.
            if (controller.progress == 100) {
                controller.progressBar.setVisibility(View.GONE);
            }
        } else {
            WebViewController controller = (WebViewController) target;
            if (controller.progressState == 100) {
                controller.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
