// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the error given to Listener.onPlayerError. Its message
// is its cause's toString(), as in the original, which is what PlaylistAdminActivity compares.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
