// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the audio renderer. It carries the sample source to the
// player; MSG_SET_VOLUME (a Float) sent to it sets the MediaPlayer's volume.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    final ExtractorSampleSource source;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }
}
