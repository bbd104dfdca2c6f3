package com.torletec.zhuozan.baby.lesson

/**
 * A finished part waiting to be reported: its stars and the coins it won.
 */
data class CompletePartEvent(val partId: String, val star: Int, val coin: Int)
