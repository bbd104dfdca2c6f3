/*
 * Wraps an OkHttp response body so that reading it reports download progress. Type and length pass
 * straight through, while the body's source is wrapped in a counting ForwardingSource and buffered
 * once. Each read posts the running total, the declared length and an end-of-stream flag to the
 * listener on the main handler.
 */
package com.torletec.zhuozan.framework.base.transmit

import com.torletec.zhuozan.framework.base.helper.CommonHelper
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(
        private val wrappedResponseBody: ResponseBody,
        private val progressListener: DownloadResultListener?
) : ResponseBody() {

    /**
     * Lazy, so every source() call returns one shared counting source and one running total.
     */
    private val bufferedSource: BufferedSource by lazy {
        source(wrappedResponseBody.source()).buffer()
    }

    override fun contentType(): MediaType? {
        return wrappedResponseBody.contentType()
    }

    override fun contentLength(): Long {
        return wrappedResponseBody.contentLength()
    }

    override fun source(): BufferedSource {
        return bufferedSource
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytes: Long = 0L
                private set

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A read of -1 marks end of stream and adds nothing, so the total stays the sum of
                // bytes delivered.
                totalBytes += if (bytesRead == -1L) 0L else bytesRead
                CommonHelper.mainHandler.post{
                    progressListener?.onProgress(totalBytes, wrappedResponseBody.contentLength(), bytesRead == -1L)
                }
                return bytesRead
            }
        }
    }
}
