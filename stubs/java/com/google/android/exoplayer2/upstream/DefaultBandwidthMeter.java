// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): the bandwidth meter (the platform player measures for itself).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
