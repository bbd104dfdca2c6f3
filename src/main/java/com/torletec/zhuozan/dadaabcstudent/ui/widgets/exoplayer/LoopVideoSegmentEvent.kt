package com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer

/**
 * What the player tells about the loop segments: the position every 100 ms, each return to a
 * segment's start, the move to the next segment, and the end of learning (80 % played and every
 * segment done), and a misuse (segments added twice).
 */
interface LoopVideoSegmentEvent {

    fun onPositionChanged(position: Long) {}

    fun onSegmentStart(startMs: Long) {}

    fun onNextSegment() {}

    fun onLearnFinished()

    fun onError(errorMsg: String) {}
}
