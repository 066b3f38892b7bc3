package app.analytics;

import app.webview.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, in the app, the events and sessions that were tracked; nothing is sent anywhere.
 */
public final class Analytics {
    private static Analytics instance;

    public final List<AnalyticsEvent> events = new ArrayList<>();
    public final List<AnalyticsSession> sessions = new ArrayList<>();

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void track(AnalyticsEvent event) {
        events.add(event);
    }

    public void track(AnalyticsSession session) {
        sessions.add(session);
    }
}
