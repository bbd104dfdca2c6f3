/*
 * Handles the server result of a part-completion upload, either signalling an expired token or
 * sending the next queued report.
 */
package com.torletec.zhuozan.baby.lesson

import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.functions.Consumer

class ReportCompleteConsumer : Consumer<Result<IelReportData>> {

    override fun accept(result: Result<IelReportData>) {
        handleReportResult(result)
    }

    fun handleReportResult(result: Result<IelReportData>) {
        // Code -10 means the token has expired, and code 0 continues draining the queue. Any other
        // code leaves the queue waiting.
        if (result.code == -10) {
            RemoteAuthManager.onTokenExpired()
        } else if (result.code == 0) {
            IelPartLearnController.trySendCompleteEvent()
        }
    }
}
