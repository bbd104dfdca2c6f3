// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): track selection (the platform player picks its tracks itself).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
