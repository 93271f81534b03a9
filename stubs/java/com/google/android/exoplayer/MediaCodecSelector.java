// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the codec selector; MediaPlayer picks its own codecs,
// so only DEFAULT exists.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
