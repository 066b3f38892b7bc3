package app.webview;

/**
 * A screen that takes the messages of a DialogMessageHandler of kind 1.
 */
public interface MessageHost {
}
