// Stand-in for SVGAPlayer's parser: checks that the asset can be read and hands back a
// SVGAVideoEntity on the main thread (onError when the asset is missing). The file's drawing is
// not decoded.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void parse(String assetName, ParseCompletion callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getAssets().open(assetName)) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) > 0) {
                // read through to make sure the whole file is there
            }
            main.post(() -> callback.onComplete(new SVGAVideoEntity()));
        } catch (IOException e) {
            main.post(callback::onError);
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
