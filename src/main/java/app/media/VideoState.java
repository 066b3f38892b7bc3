package app.media;

/**
 * A video's state; its listener hears of changes.
 */
public final class VideoState {
    public VideoStateListener listener;

    public VideoState(VideoStateListener listener) {
        this.listener = listener;
    }
}
