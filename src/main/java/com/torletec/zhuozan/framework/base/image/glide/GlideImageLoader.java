/*
 * Implements ImageLoadStrategy on Glide. Every overload ends in one of three request paths, for a
 * path string, a Uri or a resource id. Each path picks a RequestManager from an Activity, a plain
 * Context or a Fragment, calls asBitmap or asGif according to ImageOptions.type, loads the source
 * and hands the RequestBuilder to applyOptions. applyOptions turns the options into Glide
 * RequestOptions and transformations, picks a listener and starts the load into the ImageView.
 * Overloads without options pass a fresh default ImageOptions, and those without a Context use the
 * ImageView's.
 */
package com.torletec.zhuozan.framework.base.image.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.torletec.zhuozan.framework.base.image.ImageLoadStrategy;
import com.torletec.zhuozan.framework.base.image.ImageOptions;
import com.torletec.zhuozan.framework.base.image.glide.transform.BorderTransformation;

import image.glide.transformations.bitmap.RoundedCornersTransformation;

public class GlideImageLoader implements ImageLoadStrategy<ImageView> {

    @Override
    public void load(String path, ImageView imageView) {
        // The view's Context ties the request to the Activity or Context the view was created
        // with.
        load(imageView.getContext(), path, imageView, new ImageOptions.Builder().build());
    }

    @Override
    public void load(Context context, String path, ImageView imageView) {
        load(context, path, imageView, new ImageOptions.Builder().build());
    }

    @Override
    public void load(String path, ImageView imageView, ImageOptions options) {
        load(imageView.getContext(), path, imageView, options);
    }

    @Override
    public void load(Context context, String path, ImageView imageView, ImageOptions options) {
        RequestManager requestManager;
        // Glide.with(Activity) binds the request to that Activity's lifecycle so it is paused and
        // cleared with it; other Contexts, such as an Application, go to Glide.with(Context).
        if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }
        if (options.type == ImageOptions.DecodeType.BITMAP) {
            requestManager.asBitmap();
        } else {
            requestManager.asGif();
        }
        // Glide reads the string as a URL, file path or Uri.
        RequestBuilder<Drawable> requestBuilder = requestManager.load(path);
        applyOptions(requestBuilder, imageView, options);
    }

    @Override
    public void load(Fragment fragment, String path, ImageView imageView, ImageOptions options) {
        // Binding to the Fragment lets Glide pause and clear the request with the Fragment's
        // lifecycle.
        RequestManager requestManager = Glide.with(fragment);
        if (options.type == ImageOptions.DecodeType.BITMAP) {
            requestManager.asBitmap();
        } else {
            requestManager.asGif();
        }
        RequestBuilder<Drawable> requestBuilder = requestManager.load(path);
        applyOptions(requestBuilder, imageView, options);
    }

    @Override
    public void load(Uri uri, ImageView imageView, ImageOptions options) {
        // The interface's Uri overload has no Context parameter, so the ImageView's Context is
        // used.
        loadUri(imageView.getContext(), uri, imageView, options);
    }

    public void loadUri(Context context, Uri uri, ImageView imageView, ImageOptions options) {
        RequestManager requestManager;
        if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }
        if (options.type == ImageOptions.DecodeType.BITMAP) {
            requestManager.asBitmap();
        } else {
            requestManager.asGif();
        }
        RequestBuilder<Drawable> requestBuilder = requestManager.load(uri);
        applyOptions(requestBuilder, imageView, options);
    }

    @Override
    public void load(@DrawableRes int resId, ImageView imageView) {
        loadResourceId(imageView.getContext(), resId, imageView, new ImageOptions.Builder().build());
    }

    @Override
    public void load(@DrawableRes int resId, ImageView imageView, ImageOptions options) {
        loadResourceId(imageView.getContext(), resId, imageView, options);
    }

    public void loadResourceId(Context context, @DrawableRes int resId, ImageView imageView, ImageOptions options) {
        RequestManager requestManager;
        if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }
        if (options.type == ImageOptions.DecodeType.BITMAP) {
            requestManager.asBitmap();
        } else {
            requestManager.asGif();
        }
        // Boxing to Integer makes Glide treat the value as a resource id rather than as a string
        // model.
        RequestBuilder<Drawable> requestBuilder = requestManager.load(Integer.valueOf(resId));
        applyOptions(requestBuilder, imageView, options);
    }

    private void applyOptions(RequestBuilder<Drawable> requestBuilder, ImageView imageView, ImageOptions options) {
        // The single-int override sets both target width and height to options.width.
        RequestOptions requestOptions = new RequestOptions().override(options.width)
                .placeholder(options.placeholderRes)
                .useAnimationPool(options.crossFade);

        if (options.hasBorder) {
            // Bordered requests skip the disk cache, so each load decodes again from the source.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (options.circleCrop) {
            // Circle-crop requests are transformed by a BorderTransformation built from the pixel
            // border width and colour.
            requestOptions.apply(RequestOptions.bitmapTransform(new BorderTransformation(options.borderWidth, options.borderColor)));
        }
        if (options.cornerRadius > 0) {
            // With CENTER_CROP the image is cropped before rounding, so the corners fall on the
            // visible edges; other scale types get only the rounding. The border width is cast to
            // int before being passed, so 2.7 becomes 2.
            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                requestOptions.apply(new RequestOptions().transform(new Transformation[]{
                        new CenterCrop(),
                        new RoundedCornersTransformation(options.cornerRadius, (int) options.borderWidth)
                }));
            } else {
                requestOptions.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(options.cornerRadius, (int) options.borderWidth)));
            }
        }

        // A default listener is always created but used only when the options carry none.
        LoggingRequestListener listener = new LoggingRequestListener();
        LoggingRequestListener requestListener;
        if (options.listener != null) {
            requestListener = options.listener;
        } else {
            requestListener = listener;
        }
        if (options.crossFade) {
            // The result is reassigned because Glide returns the builder that later calls must
            // use.
            requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }
        // apply merges requestOptions over any options already on the builder; into starts the
        // request and returns without waiting for the image.
        requestBuilder.apply(requestOptions).listener(requestListener).into(imageView);
    }

}
