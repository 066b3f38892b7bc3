package app.webview;

/**
 * One tracked event, named by its code.
 */
public final class AnalyticsEvent {
    public final int code;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
