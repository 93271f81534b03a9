// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): the data source; it keeps the Context the player hands
// to MediaPlayer.setDataSource. The transfer listener (null here) and user agent are not used.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {

    public final Context context;

    public DefaultUriDataSource(Context context, Object transferListener, String userAgent) {
        this.context = context;
    }
}
