/*
 * Immutable image-loading settings built through the nested Builder and read field by field by a
 * strategy such as GlideImageLoader. Fields not set on the Builder keep its defaults: bitmap
 * decoding, width 0, no placeholder, no crop, no corner radius, no border, white border colour, no
 * cross-fade and no listener. The border width is the only value changed on the way in, scaled to
 * pixels by screen density.
 */
package com.torletec.zhuozan.framework.base.image;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.torletec.zhuozan.framework.base.image.glide.LoggingRequestListener;

public class ImageOptions {

    public final DecodeType type;
    /**
     * Passed to Glide's single-argument override, which uses it for both target width and height.
     */
    public final int width;
    public final int placeholderRes;
    public final boolean circleCrop;
    /**
     * Handed to RoundedCornersTransformation; only values above 0 cause rounding.
     */
    public final int cornerRadius;
    /**
     * In GlideImageLoader this only turns off disk caching for the request.
     */
    public final boolean hasBorder;
    public final float borderWidth;
    @ColorInt
    public final int borderColor;
    public final boolean crossFade;
    @DrawableRes
    public final int errorRes;
    /**
     * Null makes the loader fall back to a new LoggingRequestListener.
     */
    public final LoggingRequestListener listener;

    public enum DecodeType {
        BITMAP,
        GIF
    }

    private ImageOptions(ImageOptions.Builder builder) {
        this.type = builder.type;
        this.width = builder.width;
        this.placeholderRes = builder.placeholderRes;
        this.circleCrop = builder.circleCrop;
        this.cornerRadius = builder.cornerRadius;
        this.hasBorder = builder.hasBorder;
        this.crossFade = builder.crossFade;
        this.borderColor = builder.borderColor;
        // Scales by system display density, e.g. 2 at density 3.0 gives 6.0 px;
        // Resources.getSystem() needs no Context, so the conversion can happen here.
        this.borderWidth = builder.borderWidth * Resources.getSystem().getDisplayMetrics().density;
        this.errorRes = builder.errorRes;
        this.listener = builder.listener;
    }

    public static final class Builder {

        /**
         * All fields, private or not, are read directly by the ImageOptions constructor, which a
         * nested class permits.
         */
        DecodeType type = DecodeType.BITMAP;
        int width = 0;
        int placeholderRes = 0;
        private boolean hasBorder = false;
        boolean circleCrop = false;
        int cornerRadius = 0;
        /**
         * Held as int here and widened to float in the constructor after density scaling.
         */
        int borderWidth = 0;
        int borderColor = Color.WHITE;
        boolean crossFade;
        private int errorRes = 0;
        private LoggingRequestListener listener = null;

        public Builder placeholder(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder circleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder border(boolean hasBorder) {
            this.hasBorder = hasBorder;
            return this;
        }

        public Builder crossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public Builder listener(LoggingRequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new ImageOptions from the current fields, so one Builder can yield
         * several snapshots.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
