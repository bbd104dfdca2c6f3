package com.torletec.zhuozan.framework.base.helper

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Where the app keeps its files: the external files folder when storage is mounted, else the
 * internal one.
 */
object FileHelper {

    /**
     * The app's storage root, null when no storage can be had.
     */
    fun getStorageDirectory(context: Context): File? {
        val dir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.getExternalFilesDir(null) ?: context.filesDir
        } else {
            context.filesDir
        }
        return dir?.takeIf { it.exists() || it.mkdirs() }
    }

    private fun subDirectory(context: Context, name: String): File {
        val dir = File(getStorageDirectory(context) ?: context.filesDir, name)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Voice replies recorded by the user (community).
     */
    fun getRecordDirectory(context: Context): File = subDirectory(context, "record")

    fun getVoicePath(context: Context, name: String): String = File(getRecordDirectory(context), "$name.amr").path

    /**
     * Speech evaluation recordings.
     */
    fun createFilePath(context: Context, name: String): String = File(subDirectory(context, "evaluate"), name).path

    fun getDownloadDir(context: Context): File = subDirectory(context, "download")

    fun uriOf(file: File): Uri = Uri.fromFile(file)
}
