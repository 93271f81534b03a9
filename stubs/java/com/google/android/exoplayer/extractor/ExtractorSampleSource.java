// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the sample source. It carries the media Uri and the
// data source (for its Context) to the player; the allocator and buffer size are MediaPlayer's business.
// UnrecognizedInputFormatException is the error of a source that cannot be read.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

public final class ExtractorSampleSource {

    public final Uri uri;
    public final DefaultUriDataSource dataSource;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public static final class UnrecognizedInputFormatException extends IOException {
        public UnrecognizedInputFormatException() {
            super("None of the available extractors (WebmExtractor, FragmentedMp4Extractor, Mp4Extractor,"
                    + " Mp3Extractor, AdtsExtractor, TsExtractor, FlvExtractor, OggExtractor, PsExtractor,"
                    + " WavExtractor) could read the stream.");
        }
    }
}
