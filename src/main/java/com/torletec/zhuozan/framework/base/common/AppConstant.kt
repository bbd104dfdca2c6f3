/*
 * Holds domain strings taken from InitContentProvider and URLs built by appending fixed paths to
 * those domains.
 */
package com.torletec.zhuozan.framework.base.common

import com.torletec.zhuozan.framework.base.InitContentProvider

/**
 * Read once, on first use of AppConstant.
 */
object AppConstant {

    @JvmField
    val MAIN_DOMAIN: String = InitContentProvider.getMainDomain()

    @JvmField
    val API_DOMAIN: String = InitContentProvider.getApiDomain()

    /**
     * The path is joined without a separator, so the domain must end with its own slash.
     */
    val PET_ROOM_URL: String = MAIN_DOMAIN + "baby-h5game/pet/index.html"

    val REQUEST_CLASS_ACTION: String = API_DOMAIN + "appapi/homev2/action"
}
