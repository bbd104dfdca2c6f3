package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

import com.torletec.zhuozan.baby.lesson.model.IelPart

/**
 * Taps on a part of the IEL part list: a locked part, its video (primary content) or its game
 * (secondary content).
 */
interface OnClickEvents {
    fun onLockedClick(part: IelPart)

    fun onPrimaryContentClick(part: IelPart)

    fun onSecondaryContentClick(part: IelPart)
}
