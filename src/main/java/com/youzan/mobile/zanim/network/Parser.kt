/*
 * Callback that receives each text line read from a stream.
 */
package com.youzan.mobile.zanim.network

/**
 * 该类负责解析从流中读取到的数据
 */
interface Parser {
    fun parse(data: String)
}
