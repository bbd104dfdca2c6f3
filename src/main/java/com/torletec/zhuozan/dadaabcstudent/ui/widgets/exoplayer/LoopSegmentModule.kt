package com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer

/**
 * A stretch of the video (ms) replayed until the learner moves on; start equal to end is a single
 * point where playback waits.
 */
data class LoopSegmentModule(val startMs: Long, val endMs: Long)
