/*
 * A callback that fires once a FramesSequenceAnimation stops and its thread quits.
 */
package com.torletec.zhuozan.baby.business.animation

interface OnAnimationStoppedListener {

    fun onAnimationStopped()

}
