/*
 * Contract for loading an image from a path string, a Uri or a drawable resource into an ImageView
 * subtype, with overloads that optionally take a Context, a Fragment or ImageOptions; ImageLoader
 * forwards each call to one implementation such as GlideImageLoader.
 */
package com.torletec.zhuozan.framework.base.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public interface ImageLoadStrategy<T extends ImageView> {

    void load(String path, T imageView);

    void load(Context context, String path, T imageView);

    void load(String path, T imageView, ImageOptions options);

    void load(Context context, String path, T imageView, ImageOptions options);

    void load(Fragment fragment, String path, T imageView, ImageOptions options);

    void load(Uri uri, T imageView, ImageOptions options);

    void load(@DrawableRes int resId, T imageView);

    void load(@DrawableRes int resId, T imageView, ImageOptions options);

}
