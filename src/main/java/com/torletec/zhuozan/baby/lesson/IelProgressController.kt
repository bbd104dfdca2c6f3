/*
 * Stores per-part playback progress as strings in PropertyPreference, which is created lazily from
 * the application context, and reads it back as a Long.
 */
package com.torletec.zhuozan.baby.lesson

import android.text.TextUtils
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference

object IelProgressController {
    private val propertyPreference: PropertyPreference by lazy {
        PropertyPreference(CommonHelper.context)
    }

    fun saveProgress(progress: String, id: String) {
        propertyPreference.saveLessonProgress(id, progress)
    }

    /**
     * 获得lesson进度
     * @param id partId
     * @return 进度
     */
    fun getProgress(id: String): Long {
        val progress = propertyPreference.getLessonProgress(id)
        // A missing or empty value returns 0, and a non-numeric string makes toLong throw
        // NumberFormatException.
        return if (TextUtils.isEmpty(progress)) {
            0L
        } else {
            progress.toLong()
        }
    }

    fun removeLessonProgress(partId: String) {
        propertyPreference.removeLessonProgress(partId)
    }
}
