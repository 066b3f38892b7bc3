package app.task;

import app.media.VideoState;

/**
 * What a popup job works on: the video state, its container view, the popup host once shown, a pending callback.
 */
public final class PopupPresenter {
    public VideoState videoState;
    public Object videoContainer;
    public PopupHost popupHost;
    public Object pendingCallback;

    public PopupPresenter(VideoState videoState, Object videoContainer) {
        this.videoState = videoState;
        this.videoContainer = videoContainer;
    }
}
