/*
 * Closes a nullable Closeable, swallowing any IOException the close throws.
 */
package com.youzan.mobile.zanim.network

import java.io.Closeable
import java.io.IOException

/**
 * 关闭某个可关闭的类，但是不能抛出关闭异常
 */
fun <T : Closeable> T?.closeQuietly() {
    try {
        this?.close()
    } catch (ignored: IOException) {
    }

}
