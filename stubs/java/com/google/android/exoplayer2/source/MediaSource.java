// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): what the player plays: a uri with the request headers of its data source factory, looped or not; the platform player reads it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Map;

public class MediaSource {
    private final Uri uri;
    private final Map<String, String> headers;
    private final boolean looping;

    protected MediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this(uri, dataSourceFactory.getHeaders(), false);
    }

    MediaSource(Uri uri, Map<String, String> headers, boolean looping) {
        this.uri = uri;
        this.headers = headers;
        this.looping = looping;
    }

    public Uri getUri() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isLooping() {
        return looping;
    }
}
