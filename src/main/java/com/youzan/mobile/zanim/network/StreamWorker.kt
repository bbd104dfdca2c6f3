/*
 * Reads UTF-8 lines from a buffered source and hands each to every parser in list order until the
 * stream ends or an I/O error occurs. Either ending notifies the listener, unless quit ran first,
 * and closes the source; quit also closes it.
 */
package com.youzan.mobile.zanim.network

import android.util.Log
import okio.BufferedSource
import java.io.IOException

/**
 * 从流中逐行读取数据并交给 [Parser] 解析
 *
 * 该类实现了 [Runnable] 接口，提供退出方法，流关闭时通知 [StreamListener]
 */
class StreamWorker(
    private val source: BufferedSource,
    private val parsers: List<Parser>,
    private var listener: StreamListener?
) : Runnable {

    companion object {

        val TAG = StreamWorker::class.java.simpleName
    }

    private var quitting: Boolean = false


    override fun run() {
        var running = true
        while (running) {
            try {
                val s = source.readUtf8Line()
                Log.d(TAG, "read = $s")
                // A null line means end of stream, so it is reported as a closed remote socket.
                if (s == null) {
                    reportStreamClosed(IOException("Remote Socket Closed"))
                    running = false
                    continue
                }
                for (parser in parsers) {
                    parser.parse(s)
                }
            } catch (e: IOException) {
                Log.e(TAG, "IOException", e)
                reportStreamClosed(e)
                running = false
            }

        }
        source.closeQuietly()
    }

    /**
     * 退出
     */
    fun quit() {
        quitting = true
        // Setting the flag before closing suppresses the closed report that run may issue once the
        // source is closed.
        source.closeQuietly()
    }

    /**
     * 接口报告 -- 流关闭（主动退出时不报告）
     */
    private fun reportStreamClosed(e: IOException) {
        if (!this.quitting) {
            Log.e(TAG, "Stream Closed", e)
            listener?.streamClosed(e)
        }
    }

    /**
     * 接口监听 -- 流关闭
     */
    interface StreamListener {
        fun streamClosed(e: IOException)
    }
}
