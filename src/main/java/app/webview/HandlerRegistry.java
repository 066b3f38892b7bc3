/*
 * Creates count analytics sessions up front and hands them out first in, first out; acquire
 * returns null once the list is empty. dispatch sends each handler in a list one message with what
 * 0 and the event as obj.
 */
package app.webview;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DispatchEvent;

import app.analytics.AnalyticsSession;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Lists of Handlers by key, and a fixed number of analytics sessions to hand out.
 */
public final class HandlerRegistry {
    public Object handlers = new HashMap<String, LinkedList>();
    public final LinkedList<AnalyticsSession> sessions = new LinkedList<>();

    public HandlerRegistry(int count) {
        for (int i = 0; i < count; i++) {
            sessions.add(new AnalyticsSession());
        }
    }

    public static void dispatch(LinkedList list, DispatchEvent target) {
        for (Object handler : list) {
            // Every element is cast to Handler, so a list holding anything else throws
            // ClassCastException partway through sending.
            Message.obtain((Handler) handler, 0, target).sendToTarget();
        }
    }

    public AnalyticsSession acquire() {
        return sessions.poll();
    }
}
