// Stand-in for the Youzan IM SDK's channel commands that CommandCenter runs in order: type 0 opens
// the connection, 1 writes a line, 2 closes it.
package com.youzan.mobile.zanim.internal.commands

open class Command(val type: Int)

class OpenCommand(val host: String, val port: Int) : Command(0)

class WriteCommand(val content: String) : Command(1)
