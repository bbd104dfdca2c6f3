package com.torletec.zhuozan.baby.community.widget

/**
 * A tap on a post of the community feed (or on a recommended topic, with its category id).
 */
interface OnItemClickCallback {
    fun onItemClick(postId: String)
}
