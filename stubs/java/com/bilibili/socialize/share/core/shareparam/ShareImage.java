// Stand-in for BiliShare's ShareImage: a picture given as a url, a file path or a drawable res.
package com.bilibili.socialize.share.core.shareparam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareImage {
    private final String path;
    private final int resId;

    public ShareImage(String urlOrPath) {
        path = urlOrPath;
        resId = 0;
    }

    public ShareImage(int resId) {
        path = null;
        this.resId = resId;
    }

    /** Loads the picture (over the network for a url); call it off the main thread. */
    public Bitmap load(Context context) throws IOException {
        if (path == null) return BitmapFactory.decodeResource(context.getResources(), resId);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try (InputStream in = new URL(path).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}
