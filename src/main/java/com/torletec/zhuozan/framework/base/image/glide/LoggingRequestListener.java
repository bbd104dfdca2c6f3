/*
 * A Glide RequestListener that reports each failed and each finished load through AppLogger under
 * the tag GLIDE. Every callback argument is formatted with Locale.ROOT, so the text does not vary
 * with device language.
 */
package com.torletec.zhuozan.framework.base.image.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torletec.zhuozan.framework.base.AppLogger;

import java.util.Locale;

public class LoggingRequestListener implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
        if (target == null) {
            // True tells Glide the failure is handled, so no target is updated and nothing is
            // logged.
            return true;
        }
        AppLogger.error("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);
        // False lets Glide go on to the target's own failure handling.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        AppLogger.info("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, dataSource, isFirstResource));
        // False lets Glide deliver the resource to the target as usual.
        return false;
    }

}
