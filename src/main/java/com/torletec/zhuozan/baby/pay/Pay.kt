package com.torletec.zhuozan.baby.pay

/**
 * A way to pay, started with the parameters it needs.
 */
interface Pay<in T> {
    fun doPay(params: T)
}
