// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): a type of the listeners' callbacks.
package com.google.android.exoplayer2;

public class Format {
}
