// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the player that ExoPlayer.Factory makes. prepare() hands
// the sample source's Uri to an android.media.MediaPlayer; its preparation, completion and errors become the
// player's states (PREPARING, BUFFERING, READY, ENDED, IDLE) and onPlayerError, all told to the listeners on the
// main thread. A source the MediaPlayer cannot take or read fails as ExoPlayer's "no extractor could read the
// stream" error; I/O errors and errors during playback keep their own text.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ExoPlayerImpl implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int pendingPlayWhenReadyAcks;
    private int playbackState = STATE_IDLE;
    private int bufferedPercentage = -1;
    private float volume = 1f;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaCodecAudioTrackRenderer... renderers) {
        // Only the first renderer's source is played and any further renderers are ignored. The
        // library prepares every renderer passed to it.
        ExtractorSampleSource source = renderers[0].source;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) return;
            prepared = true;
            if (playWhenReady) mp.start();
            setState(STATE_READY);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) setState(STATE_ENDED);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(prepared || extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                        ? new IOException("MediaPlayer error " + what + ", " + extra)
                        : new ExtractorSampleSource.UnrecognizedInputFormatException());
            }
            return true;
        });
        setState(STATE_PREPARING);
        try {
            player.setDataSource(source.dataSource.context, source.uri);
        } catch (IllegalArgumentException e) { // a source MediaPlayer cannot take (under Robolectric: no media info)
            fail(new ExtractorSampleSource.UnrecognizedInputFormatException());
            return;
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        player.prepareAsync();
        setState(STATE_BUFFERING);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        pendingPlayWhenReadyAcks++;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        handler.post(() -> {
            if (--pendingPlayWhenReadyAcks == 0) {
                for (Listener listener : listeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    // -1 while the duration is unknown.
    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    // A source that reports no buffering (a local file) counts as fully buffered once prepared.
    @Override
    public int getBufferedPercentage() {
        if (bufferedPercentage >= 0) return bufferedPercentage;
        return prepared ? 100 : 0;
    }

    @Override
    public void sendMessage(MediaCodecAudioTrackRenderer component, int messageType, Object message) {
        // Only the volume message has an effect, and any other message type is dropped. The
        // library delivers each message to the target component.
        if (messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME) {
            volume = (Float) message;
            if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    private void fail(Exception cause) {
        releaseMediaPlayer();
        final ExoPlaybackException error = new ExoPlaybackException(cause);
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
        setState(STATE_IDLE);
    }

    private void setState(final int state) {
        handler.post(() -> {
            playbackState = state;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
