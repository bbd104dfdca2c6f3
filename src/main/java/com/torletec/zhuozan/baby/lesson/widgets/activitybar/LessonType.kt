package com.torletec.zhuozan.baby.lesson.widgets.activitybar

/**
 * The kind of an AEL lesson, by LessonInfo.type (0 to 3).
 */
enum class LessonType {
    PLAY, LEARN, SING, TALK
}
