// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): the user agent and the stream type of a uri (0 DASH, 1 SmoothStreaming, 2 HLS, 3 other).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8";
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (path.endsWith(".mpd")) return 0;
        if (path.endsWith(".ism") || path.endsWith(".isml") || path.matches(".*\\.ism(l)?/manifest(\\(.+\\))?")) return 1;
        if (path.endsWith(".m3u8")) return 2;
        return 3;
    }
}
