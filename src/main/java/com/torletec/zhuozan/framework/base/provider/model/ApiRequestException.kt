package com.torletec.zhuozan.framework.base.provider.model

import java.io.IOException

/**
 * A request that failed before a Result came back (HTTP error, no network, timeout...).
 */
class ApiRequestException(val code: Int, val errorMessage: String) : IOException(errorMessage)
