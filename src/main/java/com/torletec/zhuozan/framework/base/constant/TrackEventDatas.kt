package com.torletec.zhuozan.framework.base.constant

import com.torletec.zhuozan.framework.base.common.TrackEventData

/**
 * IelStartLearn: which part of which lesson was started, and whether the course is bought.
 */
data class IelStartLearnEventData(val partNo: String, val lessonNo: String, val purchased: Boolean) : TrackEventData

/**
 * PearsonDemoStart: which trial part was started, and whether the user is logged in.
 */
data class DemoTrackEventData(val index: String, val loginState: String) : TrackEventData
