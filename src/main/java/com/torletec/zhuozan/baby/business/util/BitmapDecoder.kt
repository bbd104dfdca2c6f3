package com.torletec.zhuozan.baby.business.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import java.io.File
import java.io.FileOutputStream

/**
 * Pictures picked or shot by the user: where they are, copies in the cache, smaller versions
 * for upload.
 */
object BitmapDecoder {

    /**
     * The file behind a gallery (content) or file Uri, null when there is none.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(0)
        }
        return null
    }

    /**
     * Copies the picture into the app's cache and asks for it cropped square in place (request 3,
     * which the fragment gets back); the copy's path, or null when it can't be read.
     */
    fun copyToCache(fragment: Fragment, uri: Uri): String? {
        val context = fragment.context ?: return null
        val target = File(File(context.cacheDir, "photo").apply { mkdirs() }, "image_${System.nanoTime()}.jpg")
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { input.copyTo(it) }
            } ?: return null
        } catch (e: Exception) {
            return null
        }
        val shared = FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", target)
        try {
            fragment.startActivityForResult(Intent("com.android.camera.action.CROP")
                .setDataAndType(shared, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra(MediaStore.EXTRA_OUTPUT, shared)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 3)
        } catch (e: ActivityNotFoundException) {
            // No app can crop: no result 3 comes back, so the avatar is left as it was.
        }
        return target.path
    }

    /**
     * The picture decoded at no less than width x height (a power-of-two step down).
     */
    fun decodeSampled(path: String, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Saves the bitmap as a JPEG in the cache; its path, or null.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap?): String? {
        bitmap ?: return null
        val target = cacheFile(context)
        return try {
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            target.path
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A smaller JPEG copy of the picture for upload; its path, or null when it can't be decoded.
     */
    fun compressToFile(path: String): String? =
            saveBitmap(CommonHelper.context, decodeSampled(path, MAX_WIDTH, MAX_HEIGHT))

    private fun cacheFile(context: Context) = File(context.cacheDir, "image_${System.nanoTime()}.jpg")

    private const val QUALITY = 80
    private const val MAX_WIDTH = 1080
    private const val MAX_HEIGHT = 1920
}
