package com.torletec.zhuozan.baby.lesson

import android.util.Log
import com.torletec.zhuozan.baby.lesson.model.provider.LessonDataProvider
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.transmit.DownloadCallback
import com.torletec.zhuozan.framework.base.transmit.DownloadManager
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Downloads lesson videos and resource packages into one folder per lesson (AEL) or part (IEL):
 * <files>/lesson/<unit>/<lesson or part>. A zip is unpacked into its folder; a folder holds a
 * ".done" mark once it is complete.
 */
object LessonDownloadHelper {
    private const val DONE_MARK = ".done"
    private val running = HashSet<DownloadEvent>()

    private fun baseDir(): File {
        val context = CommonHelper.context
        return File(context.getExternalFilesDir(null) ?: context.filesDir, "lesson")
    }

    fun getUnitDir(partId: String, unitName: String) = File(File(baseDir(), unitName), partId)

    fun getLocalPath(unitName: String, partId: String): String = getUnitDir(partId, unitName).path

    fun getLessonFile(unitId: String, lessonId: String) = File(File(baseDir(), unitId), lessonId)

    fun getResourcePath(unitName: String, lessonId: String): String = getLessonFile(unitName, lessonId).path

    fun isComplete(dir: File) = File(dir, DONE_MARK).exists()

    /**
     * Fetches event.url into the folder event.path; the events come on the main thread.
     */
    fun download(unitName: String, id: String, event: DownloadEvent) {
        running.add(event)
        val url = event.url
        val dir = File(event.path)
        dir.mkdirs()
        val file = File(dir, fileName(url))
        Log.i("LessonDownloadHelper", "download $unitName/$id: $url")
        event.onDownloadStart(url, event.path)
        DownloadManager.run(url, file, object : DownloadCallback {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (event in running) event.onProgress(url, bytesRead, contentLength, 0L)
            }

            override fun onSuccess() {
                Thread {
                    val unpacked = try {
                        if (file.name.endsWith(".zip", true)) {
                            unzip(file, dir)
                            file.delete()
                        }
                        File(dir, DONE_MARK).createNewFile()
                        true
                    } catch (e: Exception) {
                        Log.e("LessonDownloadHelper", "unpack failed: $url", e)
                        false
                    }
                    event.postToMain {
                        when {
                            !running.remove(event) -> event.onCancelled(url, event.path)
                            unpacked -> event.onDownloaded(url, event.path)
                            else -> event.onFailed(url)
                        }
                    }
                }.start()
            }

            override fun onFailure() {
                file.delete()
                if (!running.remove(event)) event.onCancelled(url, event.path) else event.onFailed(url)
            }
        })
    }

    private fun fileName(url: String) = url.substring(url.lastIndexOf('/') + 1).substringBefore('?')

    /**
     * Fetches each file of urls that dir lacks, under its own name, then runs done on the main
     * thread; a file that fails stays missing.
     */
    fun fetchMissing(urls: List<String>, dir: File, done: () -> Unit) {
        val url = urls.firstOrNull { !File(dir, fileName(it)).exists() } ?: return done()
        DownloadManager.run(url, File(dir, fileName(url)), object : DownloadCallback {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
            override fun onSuccess() = fetchMissing(urls - url, dir, done)
            override fun onFailure() {
                File(dir, fileName(url)).delete()
                fetchMissing(urls - url, dir, done)
            }
        })
    }

    private fun unzip(zip: File, dir: File) {
        ZipInputStream(zip.inputStream()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val target = File(dir, entry.name)
                if (!target.canonicalPath.startsWith(dir.canonicalPath)) throw SecurityException(entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }

    /**
     * The download goes on, but the event hears nothing more of it but onCancelled.
     */
    fun cancel(event: DownloadEvent) {
        running.remove(event)
    }

    /**
     * Downloads the resources of the next lessons (at most count) that are not there yet.
     */
    fun preload(count: Int, unitName: String, lessonId: String) {
        LessonDataProvider.getPreloadResourceUrls(unitName, lessonId, count).forEach {
            val dir = getLessonFile(it.unitName, it.lessonId)
            if (!isComplete(dir)) {
                download(it.unitName, it.lessonId, object : DownloadEvent {
                    override var url = it.resource
                    override var path = dir.path
                    override fun onProgress(url: String?, bytesRead: Long?, contentLength: Long?, speed: Long) {}
                    override fun onDownloaded(url: String?, path: String?) {}
                    override fun onFailed(url: String?) {}
                    override fun postToMain(callback: () -> Unit) {
                        CommonHelper.mainHandler.post(callback)
                    }
                })
            }
        }
    }
}

/**
 * The downloaded videos of IEL parts.
 */
object LessonVideoCache {

    fun getVideoFile(unitName: String, partId: String) = LessonDownloadHelper.getUnitDir(partId, unitName)

    fun isDownloaded(unitName: String, partId: String) = LessonDownloadHelper.isComplete(getVideoFile(unitName, partId))
}

/**
 * Whether an AEL lesson's resources are all on the device.
 */
object LessonProgressChecker {

    fun checkProgress(unitName: String, lessonId: String) =
            LessonDownloadHelper.isComplete(LessonDownloadHelper.getLessonFile(unitName, lessonId))
}
