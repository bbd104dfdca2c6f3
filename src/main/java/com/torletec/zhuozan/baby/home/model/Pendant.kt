package com.torletec.zhuozan.baby.home.model

import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * A floating button over a page (page "home" for the home page) until expireTime, in seconds.
 */
data class Pendant(
        val page: String,
        val expireTime: Long,
        val imageUrl: String?,
        val pressedImageUrl: String?,
        val action: Action)
