package com.torletec.zhuozan.framework.base.common

/**
 * 埋点数据标记接口
 */
interface TrackEventData
