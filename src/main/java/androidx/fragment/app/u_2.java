package androidx.fragment.app;

/**
 * What WebViewCache.dispatch hands to each handler.
 */
public final class u_2 {
}
