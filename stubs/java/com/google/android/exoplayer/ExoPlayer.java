// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the player interface, its factory, listener and
// playback states. Playback is handed to android.media.MediaPlayer (see ExoPlayerImpl).
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {
        private Factory() {
        }

        // The renderer count and buffer lengths are the app's tuning of the original player; MediaPlayer buffers
        // by itself.
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(MediaCodecAudioTrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void sendMessage(MediaCodecAudioTrackRenderer component, int messageType, Object message);

    void stop();

    void release();
}
