/*
 * Shows a toast with the network_error string when a request fails; requestExerciseInfo in
 * LessonVideoPresenter uses it as its error handler.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class NetworkFailConsumer : NetworkErrorConsumer() {
    override fun handleFail(e: ApiRequestException?) {
        ToastHelper.toast(R.string.network_error)
    }
}
