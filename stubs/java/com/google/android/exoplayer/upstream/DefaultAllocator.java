// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the buffer allocator; MediaPlayer does its own
// buffering, so it holds nothing.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
