package androidx.fragment.app;

/**
 * What HandlerRegistry.dispatch hands to each handler.
 */
public final class DispatchEvent {
}
