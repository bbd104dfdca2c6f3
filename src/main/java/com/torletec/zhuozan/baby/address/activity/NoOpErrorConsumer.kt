/*
 * A NetworkErrorConsumer whose handleFail does nothing, so failures passed to it end without any
 * callback.
 */
package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class NoOpErrorConsumer : NetworkErrorConsumer() {

    override fun handleFail(e: ApiRequestException?) {}

}
