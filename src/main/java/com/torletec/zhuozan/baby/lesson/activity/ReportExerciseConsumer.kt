/*
 * Handles the result of LessonVideoPresenter.reportExerciseScore: code -10 calls
 * RemoteAuthManager.onTokenExpired, and every other code, success included, is ignored.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.functions.Consumer

class ReportExerciseConsumer : Consumer<Result<Any>> {
    override fun accept(result: Result<Any>) {
        handleResult(result)
    }

    private fun handleResult(result: Result<Any>) {
        when(result.code){
            -10 -> RemoteAuthManager.onTokenExpired()
            else -> {

            }
        }
    }
}
