// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry
// serves: only the members the app calls. A player is a renderer that can't be had here: it plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The player's view. Initialising it hands a player to the listener on the main thread; loading a
 * video reports loading, loaded and started to the player's state listener, and no picture.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private static class Player implements YouTubePlayer {

        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void loadVideo(String videoId) {
            if (listener != null) {
                listener.onLoading();
                listener.onLoaded(videoId);
                listener.onVideoStarted();
            }
        }

        @Override
        public void pause() {
        }
    }
}
