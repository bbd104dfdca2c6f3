/*
 * Slides itself vertically on request and keeps an optional Animatable in step with that motion.
 * The constructor builds one show and one hide animation, attaches their listeners once, and each
 * start call reuses the same instance. The Animatable starts when the slide-in begins and stops
 * only when the slide-out ends, so it keeps running for the whole time the layout is moving out of
 * view.
 */
package com.torletec.zhuozan.baby.lesson.widgets.recording;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class RecordBottomCircleLayout extends FrameLayout {

    /**
     * Optional; it may be set at any time, and both listeners check it for null before each use.
     */
    private Animatable animatable;
    public Animation showAnimation;
    private Animation hideAnimation;
    public RecordBottomCircleLayout(Context context) {
        this(context, null);
    }

    public RecordBottomCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecordBottomCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The offset is worked out from screen density here, so a later density change is not
        // reflected until a new layout is built.
        showAnimation = createShowAnimation();
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animatable != null) {
                    animatable.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The stop happens in onAnimationEnd, not onAnimationStart, so whatever the Animatable
        // drives stays active until the slide-out has finished.
        hideAnimation = createHideAnimation();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animatable != null) {
                    animatable.stop();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setAnimatable(Animatable animatable) {
        this.animatable = animatable;
    }

    public void startShowAnimation() {
        startAnimation(showAnimation);
    }

    public void startHideAnimation() {
        startAnimation(hideAnimation);
    }

    /**
     * Moves from 128 dp below the resting position back up to it over 500 ms; the X deltas are
     * both zero, so the motion is purely vertical.
     */
    public TranslateAnimation createShowAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.ABSOLUTE,dpToPx(Float.valueOf(128)),
                Animation.RELATIVE_TO_SELF,0f
        );
        animation.setDuration(500);
        return animation;
    }

    /**
     * Mirrors the show motion, moving from the resting position to 128 dp below it over 500 ms.
     */
    public TranslateAnimation createHideAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.ABSOLUTE,dpToPx(Float.valueOf(128))
        );
        animation.setDuration(500);
        return animation;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.0, 128 dp gives
     * 256.5, which becomes 256 px.
     */
    private Integer dpToPx(Float dp){
        Float density = getContext().getResources().getDisplayMetrics().density;
        return (int)((dp * density) + 0.5f);
    }
}
