package com.torletec.zhuozan.baby.lesson.widgets.activitybar

/**
 * Which way a bubble's tail points.
 */
enum class BubbleType {
    NORMAL, RIGHT, LEFT
}
