// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): a SmoothStreaming stream, handed to the platform player as it is.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class SsMediaSource extends MediaSource {
    SsMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
            return new SsMediaSource(uri, dataSourceFactory);
        }
    }
}
