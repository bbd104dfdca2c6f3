package com.torletec.zhuozan.framework.base.provider.model

/**
 * A Result whose code the view shows as a dialog.
 */
data class ApiResponseError(val code: Int, val message: String)
