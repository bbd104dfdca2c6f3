package com.torletec.zhuozan.baby.lesson

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class ReportCompleteErrorConsumer : NetworkErrorConsumer() {

    /**
     * A failure is dropped, and the remaining queue waits for the next trySendCompleteEvent call.
     */
    override fun handleFail(e: ApiRequestException?) {
        // ignore fail events
    }
}
