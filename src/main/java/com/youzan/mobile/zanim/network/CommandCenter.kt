/*
 * Runs connection work on one background thread: open, offer and close put commands on a blocking
 * queue, and the Exec loop takes them in order and drives the Channel. Type 0 connects, type 1
 * writes the text plus CRLF as UTF-8, and type 2 closes the channel and ends the loop. open must
 * run before offer or close because it creates the queue, and each open makes a fresh queue and a
 * new Exec.
 */
package com.youzan.mobile.zanim.network

import android.util.Log
import com.youzan.mobile.zanim.internal.commands.Command
import com.youzan.mobile.zanim.internal.commands.OpenCommand
import com.youzan.mobile.zanim.internal.commands.WriteCommand
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class CommandCenter {

    companion object {
        val TAG = CommandCenter::class.java.simpleName
    }

    private val worker = Executors.newSingleThreadExecutor()
    private val channel = Channel()
    private lateinit var commands: LinkedBlockingQueue<Command>
    /**
     * Tracks open and close calls on this object, apart from the socket state that isConnected
     * reports from the channel.
     */
    private var connected = false

    fun isConnected(): Boolean = channel.isConnected()

    private fun closeChannel() {
        channel.close()
    }

    fun offer(command: Command) {
        commands.offer(command)
    }

    fun close() {
        if (!connected) {
            return
        }
        connected = false
        // Queued rather than done here, so commands offered earlier are handled before the channel
        // shuts.
        offer(Command(2))
    }

    fun open(address: String, port: Int) {
        if (connected) {
            return
        }
        connected = true
        commands = LinkedBlockingQueue()
        offer(OpenCommand(address, port))
        worker.submit(Exec(commands))
    }

    fun setOnConnectStateChangedListener(listener: OnConnectStateChangedListener) {
        channel.setOnConnectionStateChangedListener(listener)
    }

    fun addParser(parser: Parser) {
        channel.addParser(parser)
    }

    inner class Exec(private val queue: LinkedBlockingQueue<Command>) : Runnable {
        override fun run() {
            var running = true
            while (running) {
                try {
                    // Blocks until a command arrives; an interrupt throws and ends the loop
                    // through the catch below.
                    val command = queue.take();
                    when (command.type) {
                        0 -> {
                            val openCommand = command as OpenCommand
                            val host = openCommand.host
                            val port = openCommand.port
                            channel.connect(host, port)
                        }
                        2 -> {
                            closeChannel()
                            running = false
                        }
                        1 -> {
                            val writeCommand = command as WriteCommand
                            // For example, content "hi" becomes "hi\r\n" and is sent as four
                            // bytes.
                            val data = writeCommand.content + "\r\n"
                            Log.d(TAG, "write = $data")
                            channel.write(data.toByteArray(Charsets.UTF_8))
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error occured", e)
                    running = false
                }
            }
            // Commands left in the queue are dropped once the loop ends.
            queue.clear()
            Log.d(TAG, "command queue exist")
        }
    }
}
