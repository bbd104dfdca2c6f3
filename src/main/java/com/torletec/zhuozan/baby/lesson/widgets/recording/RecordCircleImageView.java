/*
 * Adds a looping scale pulse to the circle view that grows and shrinks around the centre. setLevel
 * must run before startPulseAnimation, because only setLevel creates the animation.
 */
package com.torletec.zhuozan.baby.lesson.widgets.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

public class RecordCircleImageView extends CircleImageView {

    private ScaleAnimation pulseAnimation;

    private int level;

    public RecordCircleImageView(Context context) {
        this(context, null);
    }

    public RecordCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Level 0 scales from 1.2 to 1.6 and every other level from 1.1 to 1.5. Each call makes a new
     * animation, and it reverses forever with one second per direction.
     */
    public void setLevel(int level) {
        this.level = level;
        if (level == 0) {
            pulseAnimation = new ScaleAnimation(1.2f, 1.6f, 1.2f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            pulseAnimation = new ScaleAnimation(1.1f, 1.5f, 1.1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        pulseAnimation.setFillAfter(true);
        pulseAnimation.setRepeatCount(-1);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
    }

    public void startPulseAnimation() {
        // The start time is set after startAnimation, so it replaces the start time that call
        // gave.
        startAnimation(pulseAnimation);
        // non-zero levels start 400 ms later so the circles pulse out of phase
        if (level == 0) {
            pulseAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        } else {
            pulseAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 400);
        }
    }

    public void stopPulseAnimation() {
        clearAnimation();
        invalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The pulse comes back only while an animation is still attached; after stopPulseAnimation
        // clears it, the view stays still.
        if (visibility == VISIBLE && getAnimation() != null) {
            startPulseAnimation();
        }
    }


}
