package com.torletec.zhuozan.baby.lesson.model.provider

/**
 * A lesson resource to download ahead: its url, and the unit and lesson it belongs to.
 */
data class PreloadData(val resource: String, val unitName: String, val lessonId: String)
