// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): the SmoothStreaming chunk source factory (the platform player fetches the chunks).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class DefaultSsChunkSource {
    public static class Factory {
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
        }
    }
}
