/*
 * Callback interface receiving connection state changes as an integer code.
 */
package com.youzan.mobile.zanim.network

/**
 * 用于监听连接状态
 */
interface ConnectStateListener {

    companion object

    /**
     * 连接状态发生变化
     */
    fun onStateChanged(state: Int)
}
