// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): a source played over and over.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource extends MediaSource {
    public LoopingMediaSource(MediaSource source) {
        super(source.getUri(), source.getHeaders(), true);
    }
}
