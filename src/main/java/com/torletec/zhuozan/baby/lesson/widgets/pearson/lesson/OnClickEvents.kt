package com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson

import com.torletec.zhuozan.baby.lesson.model.PearsonPart

/**
 * Taps on a part of the Pearson part list: a locked part, a video part or an H5 (audio) part.
 */
interface OnClickEvents {
    fun onLockedClick(part: PearsonPart)

    fun onVideoClick(part: PearsonPart)

    fun onAudioClick(part: PearsonPart)
}
