package app.util;

import android.app.Activity;

/**
 * The text zoom setting and the status bar tint taken from the page.
 */
public final class PixelHelper {
    public static int textSize = 100;

    public static void applyPageColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
