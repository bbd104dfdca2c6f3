/*
 * A network error consumer whose failure handler deliberately does nothing, so request failures
 * leave the view unchanged.
 */
package com.torletec.zhuozan.baby.home

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class NoOpNetworkErrorConsumer : NetworkErrorConsumer() {
    override fun handleFail(e: ApiRequestException?) {
    }
}
