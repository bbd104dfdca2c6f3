/*
 * Caches remote voice files in local storage and tells a listener when each is ready. loadVoice
 * maps a URL to a file named after its last path segment in the storage directory. An existing
 * file goes to onSaveSucceed at once; otherwise onPrepared fires and the download starts, with
 * VoiceDownloadListener reporting the same file on success. A missing storage directory or a
 * failed download only shows a toast.
 */
package com.torletec.zhuozan.baby.business.util

import android.text.TextUtils
import com.torletec.zhuozan.framework.base.transmit.DownloadManager
import com.torletec.zhuozan.framework.base.transmit.DownloadCallback
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.FileHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import java.io.File

object VoiceCacheHelper {

    fun loadVoice(url: String, listener: VoiceSavedListener?) {
        if (TextUtils.isEmpty(url)) return
        val name = getNameWithSuffix(url)
        val dir = FileHelper.getStorageDirectory(CommonHelper.context)
        if (null != dir) {
            val file = File(dir, name)
            if (file.exists()) {
                listener?.onSaveSucceed(file)
            } else {
                listener?.onPrepared()
                downloadVoice(url, file, listener)
            }
        } else {
            ToastHelper.toast("\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5b89\u88c5\u5b58\u50a8\u5361\u3002")
        }
    }

    private fun downloadVoice(url: String, file: File, listener: VoiceSavedListener?) {
        DownloadManager.run(url, file, VoiceDownloadListener(listener, file))
    }

    /**
     * Keeps the text from the last '/' inclusive: for "x/a/b.mp3" start is 3 and the name is
     * "/b.mp3", which File(dir, name) resolves inside dir.
     */
    private fun getNameWithSuffix(url: String): String {
        var start = -1
        for (i in url.length - 1 downTo 0) {
            if (url[i] == '/') {
                start = i
                break
            }
        }
        return url.substring(start)
    }

    class VoiceDownloadListener(private val savedListener: VoiceSavedListener?, private val file: File) : DownloadCallback {

        override fun onSuccess() {
            savedListener?.onSaveSucceed(file)
        }

        /**
         * Failure reaches no listener method, so a caller that received onPrepared gets no further
         * callback.
         */
        override fun onFailure() {
            ToastHelper.toast("\u97f3\u9891\u6253\u5f00\u5931\u8d25")
        }

        override fun onProgress(progress: Long, totalLength: Long, finished: Boolean) {}

    }

    interface VoiceSavedListener {
        fun onPrepared()
        fun onSaveSucceed(voice: File)
    }

}
