package app.res;

/**
 * Attribute sets the app reads from its theme.
 */
public final class Styleables {
    public static final int[] ALERT_DIALOG = androidx.appcompat.R.styleable.AlertDialog;
}
