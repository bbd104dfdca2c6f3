package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

/**
 * The reward box of a unit: locked until every lesson is done, then ready to open, then opened.
 */
enum class BoxState {
    UNLOCKED, LOCKED, COMPLETED
}
