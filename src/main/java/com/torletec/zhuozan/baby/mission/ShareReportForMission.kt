/*
 * Sends a mission share report to the server and only logs what comes back. shareReport runs the
 * API call on the IO scheduler and passes its Result on the main thread to
 * ShareReportResultConsumer, or a failure to ShareReportErrorConsumer. The Disposable is dropped,
 * so callers cannot cancel or observe the request.
 */
package com.torletec.zhuozan.baby.mission

import com.torletec.zhuozan.baby.mission.model.api.MissionApiService
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object ShareReportForMission {

    fun shareReport(
        sharePlatform: String?,
        shareFrom: String?,
        shareFromID: String?,
        shareTitle: String?
    ) {
        // All four arguments may be null and are passed to the service as given.
        MissionApiService.shareReport(
            sharePlatform,
            shareFrom,
            shareFromID,
            shareTitle
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ShareReportResultConsumer(), ShareReportErrorConsumer())
    }

    /**
     * 分享结果数据处理闭包
     */
    class ShareReportResultConsumer : Consumer<Result<Any>> {

        override fun accept(t: Result<Any>) {
            // The -10 check must come first because -10 is also non-zero; otherwise an expired
            // token would only be logged as a failure.
            when {
                t.code == -10 -> RemoteAuthManager.onTokenExpired()
                t.code != 0 -> AppLogger.warn(TAG, "shareReport failed: ${t.message}")
                else -> AppLogger.info(TAG, "shareReport success: ${t.message}")
            }
        }
    }

    /**
     * 分享结果错误处理闭包
     */
    class ShareReportErrorConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {
            // e may be null, and the template then logs the text "null".
            AppLogger.warn(TAG, "shareReport exception: ${e?.errorMessage}")
        }
    }

    const val TAG = "ShareReportForMission"
}
