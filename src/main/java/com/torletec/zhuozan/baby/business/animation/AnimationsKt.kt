/*
 * Builds property animations for any View as extension functions, each packing
 * PropertyValuesHolder tracks into one ObjectAnimator so the tracks share a duration and
 * interpolator. Values in a holder are spread evenly over the duration, so repeated values act as
 * pauses. Most functions return the animator unstarted and leave repeats and starting to the
 * caller. startScaleAnimation sets up and starts its own.
 */
package com.torletec.zhuozan.baby.business.animation

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Over 4000 ms the view tilts to 7 degrees, back, to -7 and back, one second per step, while
 * sliding 35 px left and then right in step with the tilt.
 */
fun View.shakeAnimation(): ObjectAnimator {
    val rotationHolder = PropertyValuesHolder.ofFloat("rotation", 0f, 7f,
            0f, -7f, 0f)
    val translationHolder = PropertyValuesHolder.ofFloat("translationX", 0f, -5f*7,
            0f, 5f*7, 0f)
    val translationVHolder = PropertyValuesHolder.ofFloat("translationY", 0f, -5f*2, -5f*2,
            -5f*2, -5f*2, -5f*2, 0f)
    return ObjectAnimator.ofPropertyValuesHolder(this, rotationHolder, translationHolder)
            .setDuration(4000)
}

fun View.breathAnimation(): ObjectAnimator {
    // 22 values give 21 equal segments, and the first 14 are 1, so the view rests for 13/21 of the
    // run before a short shrink-and-pulse. No duration is set here, so the animator default
    // applies unless the caller sets one.
    val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1f, 1f, 1f, 1f,
            1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.95f, 0.96f, 0.97f, 1f, 0.96f, 1f, 0.96f, 1f)
    val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1f, 1f, 1f, 1f,
            1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.95f, 0.96f, 0.97f, 1f, 0.96f, 1f, 0.96f, 1f)
    // With a single value, the animator takes the view's current alpha as the start and moves it
    // to fully opaque.
    val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f)
    return ObjectAnimator.ofPropertyValuesHolder(this,
            scaleXHolder,
            scaleYHolder,
            alphaHolder)
}

fun View.scaleAnimation(): ObjectAnimator {
    // Eight values give seven segments: hold, grow to 1.1, dip to 0.93, settle through 1.03 to 1,
    // then hold for two segments.
    val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1f, 1.1f, 0.93f,
            1.03f, 1f, 1f, 1f)
    val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1f, 1.1f, 0.93f,
            1.03f, 1f, 1f, 1f)
    val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f)

    return ObjectAnimator.ofPropertyValuesHolder(this,
            scaleXHolder,
            scaleYHolder,
            alphaHolder)
}

fun View.breathScaleAnimation(): ObjectAnimator {
    val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f)
    val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f)
    val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f)
    return ObjectAnimator.ofPropertyValuesHolder(this, scaleXHolder, scaleYHolder, alphaHolder)
}

fun View.swingAnimation(): ObjectAnimator {
    // A bottom-centre pivot rocks the view about its base. Before layout, width and height are 0,
    // which puts the pivot at the top-left corner.
    pivotX = (width / 2).toFloat()
    pivotY = height.toFloat()
    // Keyframes sit at each tenth of the 2000 ms run: the view tips to -6 degrees and holds for
    // 200 ms, alternates between 6 and -6 every 200 ms, then returns to 0.
    val rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(0.1f, (2 * -3).toFloat()),
            Keyframe.ofFloat(0.2f, (2 * -3).toFloat()),
            Keyframe.ofFloat(0.3f, (2 * 3).toFloat()),
            Keyframe.ofFloat(0.4f, (2 * -3).toFloat()),
            Keyframe.ofFloat(0.5f, (2 * 3).toFloat()),
            Keyframe.ofFloat(0.6f, (2 * -3).toFloat()),
            Keyframe.ofFloat(0.7f, (2 * 3).toFloat()),
            Keyframe.ofFloat(0.8f, (2 * -3).toFloat()),
            Keyframe.ofFloat(0.9f, (2 * 3).toFloat()),
            Keyframe.ofFloat(1f, 0f))

    return ObjectAnimator.ofPropertyValuesHolder(this, rotationHolder)
            .setDuration(2000)
}

fun View.shakeBoxAnimation(): ObjectAnimator {
    pivotX = (width / 2).toFloat()
    pivotY = height.toFloat()
    val rotationHolder = PropertyValuesHolder.ofFloat("rotation", 0f, (-3 * 2).toFloat(),
            0f, (3 * 2).toFloat(), 0f)
    return ObjectAnimator.ofPropertyValuesHolder(this, rotationHolder)
            .setDuration(200)
}

fun View.flashAnimation(): ObjectAnimator {
    // Both axes shrink linearly to half size at 250 ms and return to full size at 500 ms.
    return ObjectAnimator.ofPropertyValuesHolder(this, flashAnimator("scaleX"), flashAnimator("scaleY")).apply {
        interpolator = LinearInterpolator()
        duration = 500
    }
}

private fun flashAnimator(fieldName: String) = PropertyValuesHolder.ofFloat(fieldName, 1f, 0.5f, 1f)

fun View.startScaleAnimation(){
    scaleAnimation().apply {
        // At 2000 ms per cycle, 2000 repeats run for about 4000000 ms. The animator is neither
        // kept nor returned.
        repeatCount = 2000
        interpolator = LinearInterpolator()
        duration = 2000
    }.start()
}

/**
 * Grows to 1.2 times and back; the caller sets duration and repeats.
 */
fun View.scaleBigEffect(): ObjectAnimator {
    val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f)
    val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f)
    return ObjectAnimator.ofPropertyValuesHolder(this, scaleXHolder, scaleYHolder)
}
