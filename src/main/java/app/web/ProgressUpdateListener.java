/*
 * Copies each animated value into the controller's progress bar and into its stored progress
 * field, which ProgressAnimatorListener later compares with 100.
 */
package app.web;

import android.animation.ValueAnimator;

/**
 * Moves the progress bar with the animation: 0 for a BrowserController, 1 for a WebViewController.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ProgressUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, e.g. one built with ofInt; a float animator
        // makes this cast throw.
        int value = (Integer) animation.getAnimatedValue();
        // Kind 0 casts target to BrowserController; any other kind casts it to WebViewController.
        if (kind == 0) {
            BrowserController controller = (BrowserController) target;
            controller.progressBar.setProgress(value);
            controller.progress = value;
        } else {
            WebViewController controller = (WebViewController) target;
            controller.progressBar.setProgress(value);
            controller.progressState = value;
        }
    }
}
