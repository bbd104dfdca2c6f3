/*
 * Swaps all of an Animator's listeners for one SimpleAnimatorCallBack, configured by the block
 * before it is attached.
 */
package com.torletec.zhuozan.baby.lesson.nael

import android.animation.Animator

fun Animator.setAnimationCallback(listener: SimpleAnimatorCallBack.() -> Unit) {
    val simple = SimpleAnimatorCallBack()
    removeAllListeners()
    listener(simple)
    addListener(simple)
}
