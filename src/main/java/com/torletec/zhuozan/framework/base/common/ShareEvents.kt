package com.torletec.zhuozan.framework.base.common

/**
 * 分享事件数据: a share was started; whether the user has bought the course.
 */
data class ShareEvent(val isPurchased: Boolean) : TrackEventData

/**
 * 分享渠道事件数据: a share went to channel.
 */
data class ShareChannelEvent(val isPurchased: Boolean, val channel: String) : TrackEventData
