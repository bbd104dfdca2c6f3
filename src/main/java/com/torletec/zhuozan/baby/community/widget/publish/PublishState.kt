/*
 * Single-method contract for objects that flip their state through toggle.
 */
package com.torletec.zhuozan.baby.community.widget.publish

interface PublishState {
    fun toggle()
}
