package app.analytics;

/**
 * One tracked session, handed to Analytics.track.
 */
public final class AnalyticsSession {
}
