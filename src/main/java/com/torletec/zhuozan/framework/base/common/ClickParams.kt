package com.torletec.zhuozan.framework.base.common

/**
 * 点击事件数据: what was clicked, and its subtitle.
 */
data class ClickParams(val content: String?, val subtitle: String?) : TrackEventData
