package app.res;

import androidx.appcompat.R;

/**
 * Attribute sets the app reads from its theme, in the order their readers index them.
 */
public final class Styleables {
    // appcompat's AlertDialog attributes in its own (R.txt) order; the R that aapt generates here sorts them otherwise
    public static final int[] ALERT_DIALOG = {
            android.R.attr.layout, R.attr.buttonIconDimen, R.attr.buttonPanelSideLayout, R.attr.listItemLayout,
            R.attr.listLayout, R.attr.multiChoiceItemLayout, R.attr.showTitle, R.attr.singleChoiceItemLayout};
}
