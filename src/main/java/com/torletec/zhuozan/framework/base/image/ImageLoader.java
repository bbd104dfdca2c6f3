/*
 * A static facade that holds one process-wide ImageLoadStrategy and forwards each load overload,
 * arguments unchanged, to the matching strategy method. setStrategy must run before any load,
 * since the field starts null and a load before then throws NullPointerException; calling it again
 * switches all later loads to the new strategy.
 */
package com.torletec.zhuozan.framework.base.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public class ImageLoader {

    /**
     * Static, so every load in the process uses whichever strategy was set last.
     */
    private static ImageLoadStrategy<ImageView> strategy;

    /**
     * 初始化加载策略
     *
     * @param loadStrategy 各种情况的加载方式
     */
    public static void setStrategy(ImageLoadStrategy<ImageView> loadStrategy) {
        strategy = loadStrategy;
    }

    /**
     * Overloads without a Context or Fragment leave the choice to the strategy; GlideImageLoader
     * takes the ImageView's own Context.
     */
    public static void load(String path, ImageView imageView) {
        strategy.load(path, imageView);
    }

    public static void load(Context context, String path, ImageView imageView) {
        strategy.load(context, path, imageView);
    }

    public static void load(String path, ImageView imageView, ImageOptions options) {
        strategy.load(path, imageView, options);
    }

    public static void load(Context context, String path, ImageView imageView, ImageOptions options) {
        strategy.load(context, path, imageView, options);
    }

    public static void load(Fragment fragment, String path, ImageView imageView, ImageOptions options) {
        strategy.load(fragment, path, imageView, options);
    }

    public static void load(Uri uri, ImageView imageView, ImageOptions options) {
        strategy.load(uri, imageView, options);
    }

    public static void load(@DrawableRes int resId, ImageView imageView) {
        strategy.load(resId, imageView);
    }

    public static void load(@DrawableRes int resId, ImageView imageView, ImageOptions options) {
        strategy.load(resId, imageView, options);
    }

}
