/*
 * Holds one TCP socket, writes byte arrays to it through a buffered sink, and hands the buffered
 * source and the shared parser list to a StreamWorker that runs on a single background thread.
 * Outcomes go to the listener as state 1 after a successful connect, and as state 2 after a failed
 * connect, a failed write or a streamClosed call. connect must succeed before write or close do
 * anything, because both return early while not connected.
 */
package com.youzan.mobile.zanim.network

import android.net.TrafficStats
import android.os.Build
import android.util.Log
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

internal class Channel : StreamWorker.StreamListener, Closeable {

    companion object {
        private val TAG = Channel::class.java.simpleName
    }

    private lateinit var rawSocket: Socket
    private lateinit var stream: StreamWorker
    private var sink: BufferedSink? = null
    private var source: BufferedSource? = null
    private var listener: OnConnectStateChangedListener? = null
    private var connected = false
    /**
     * Single thread that runs the StreamWorker; a worker submitted later would wait behind one
     * still running.
     */
    private val workers = Executors.newSingleThreadExecutor()
    private val parsers = ArrayList<Parser>()

    fun isConnected(): Boolean = connected

    fun setOnConnectionStateChangedListener(listener: OnConnectStateChangedListener) {
        this.listener = listener
    }

    fun connect(address: String, port: Int) {
        // A call while already connected is ignored, so a live socket is never replaced.
        if (connected) {
            return
        }
        try {
            rawSocket = Socket()
            rawSocket.apply {
                if (Build.VERSION.SDK_INT >= 14) {
                    TrafficStats.tagSocket(this)
                }
                // Blocks for up to 5000 ms; a timeout is an IOException and lands in the first
                // catch below.
                connect(InetSocketAddress(address, port), 5000)
            }
            sink = rawSocket.sink().buffer()
            source = rawSocket.source().buffer()
            // Set only after both streams exist, so if opening fails, write and close stay no-ops.
            connected = true
            Log.d(TAG, "Connect Success")
            listener?.onStateChanged(1)
            // The channel itself is passed as the worker's StreamListener.
            stream = StreamWorker(source!!, parsers, this)
            workers.submit(stream)
        } catch (e: IOException) {
            Log.e(TAG, "Connect Occured IOException", e)
            sink?.closeQuietly()
            source?.closeQuietly()
            listener?.onStateChanged(2)
        } catch (e: SecurityException) {
            Log.e(TAG, "Connect Occured SecurityException", e)
            sink?.closeQuietly()
            source?.closeQuietly()
            listener?.onStateChanged(2)
        } finally {
            // Running this in finally untags the socket on both the success and the failure paths.
            if (rawSocket != null && Build.VERSION.SDK_INT >= 14) {
                TrafficStats.untagSocket(rawSocket)
            }
        }
    }

    fun write(data: ByteArray) {
        if (!connected) {
            return
        }
        try {
            sink?.write(data)
            // Flushing after each write sends the bytes at once rather than when the buffer fills.
            sink?.flush()
        } catch (e: IOException) {
            Log.e(TAG, "IOException", e)
            listener?.onStateChanged(2)
        }
    }

    override fun streamClosed(e: IOException) {
        Log.e(TAG, "IOException", e)
        listener?.onStateChanged(2)
    }

    override fun close() {
        if (!connected) {
            return
        }
        // Cleared first so a repeated close returns early; the worker is told to quit before the
        // sink and socket are closed.
        connected = false
        stream.quit()
        sink?.closeQuietly()
        rawSocket.closeQuietly()
    }

    fun addParser(parser: Parser) {
        parsers.add(parser)
    }
}
