// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): the resize modes of the player view.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;

    private AspectRatioFrameLayout() {
    }
}
