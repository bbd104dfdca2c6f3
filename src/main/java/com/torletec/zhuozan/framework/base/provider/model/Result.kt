package com.torletec.zhuozan.framework.base.provider.model

/**
 * Every server answer: code 0 is success, -10 an expired session; message is for the user.
 * data may be missing whatever T is, so a Result<X?> also serves where a Result<X> is expected.
 */
data class Result<in T>(val code: Int, val message: String, val data: @UnsafeVariance T?)
