package app.dialog;

/**
 * Holds the activity a posted job works on.
 */
public final class ActivityHolder {
    public Object activity;

    public ActivityHolder(Object activity) {
        this.activity = activity;
    }
}
