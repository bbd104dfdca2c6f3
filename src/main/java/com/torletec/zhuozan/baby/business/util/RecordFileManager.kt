package com.torletec.zhuozan.baby.business.util

import java.io.File

/**
 * The voice replies recorded on a screen are dropped when it closes.
 */
object RecordFileManager {

    fun clearRecords(path: String) {
        File(path).listFiles()?.forEach { it.delete() }
    }
}
