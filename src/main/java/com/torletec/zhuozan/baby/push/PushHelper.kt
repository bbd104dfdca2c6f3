package com.torletec.zhuozan.baby.push

/**
 * This device's registration with the push service: its push id and channel, sent to the server
 * with each login so pushes reach the signed-in user. Both stay empty until a push service
 * registers the device.
 */
class PushHelper private constructor() {

    var pushDeviceId: String = ""

    var pushChannel: String = ""

    companion object {
        val instance = PushHelper()
    }
}
