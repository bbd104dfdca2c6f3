// Stand-in for SVGAPlayer's SVGAImageView (obfuscated c() = start, d() = is animating, as the app
// calls them). It draws no animation: it runs the entity's frames in time, loops times (0 for
// ever), reporting each step and the finish to the callback, and clears its image after stopping
// when clearsAfterStop is set.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGAVideoEntity videoItem;
    private a_2 callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setCallback(a_2 callback) {
        this.callback = callback;
    }

    /** Starts the animation. */
    public void c() {
        if (videoItem == null) return;
        stop();
        SVGAVideoEntity item = videoItem;
        ValueAnimator running = ValueAnimator.ofInt(0, item.frames - 1);
        running.setDuration(item.frames * 1000L / item.fps);
        running.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        running.addUpdateListener(a -> {
            int frame = (int) a.getAnimatedValue();
            if (callback != null) callback.a(frame, (frame + 1) / (double) item.frames);
        });
        running.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) animator = null;
                if (clearsAfterStop) setImageDrawable(null);
                if (!cancelled && callback != null) callback.a();
            }
        });
        animator = running;
        running.start();
    }

    /** Whether the animation is running. */
    public boolean d() {
        return animator != null && animator.isRunning();
    }

    private void stop() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
