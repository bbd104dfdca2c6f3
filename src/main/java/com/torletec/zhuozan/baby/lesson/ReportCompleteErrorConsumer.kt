package com.torletec.zhuozan.baby.lesson

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class ReportCompleteErrorConsumer : NetworkErrorConsumer() {

    /**
     * The failed event is already back at the head of the queue (IelPartLearnController's
     * doOnError), and the queue waits for the next trySendCompleteEvent call.
     */
    override fun handleFail(e: ApiRequestException?) {
    }
}
