package app.media;

/**
 * Hears that a video's state changed.
 */
public interface VideoStateListener {
    void onVideoStateChanged(VideoState state);
}
