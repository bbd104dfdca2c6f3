package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit

/**
 * Which way a bubble's tail points.
 */
enum class BubbleType {
    LEFT, NORMAL, RIGHT
}
