/*
 * An error consumer that ignores failed API calls, for requests whose outcome the caller does not
 * report.
 */
package com.torletec.zhuozan.baby.coinmall

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class EmptyErrorConsumer : NetworkErrorConsumer() {
    override fun handleFail(e: ApiRequestException?) {
        //empty
    }
}
