/*
 * Singleton bridge that carries out web page requests natively: sharing, voice recording, opening
 * and closing web screens, clipboard, login, dialogs, picture saving, rewards and lesson progress.
 * Most methods take the calling Activity and, when the page expects an answer, a WebView plus a
 * JavaScript function name; the answer goes back by loading a "javascript:" URL that calls that
 * function with string-interpolated arguments. The only state kept here is isShareClicked, which
 * simpleShareToPlatform sets before a share and which its share callback clears once a non-start
 * result arrives, so repeated taps in between are ignored. nextWebView and closeWebView pair up
 * through code 0x1123 and the "refresh" extra. finishIelPart acts on
 * IelPartDataProvider.currentPartId, so that id must be set before the page calls it.
 */
package com.torletec.zhuozan.baby.web.jsbridge2

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.EvaluateHelper
import com.torletec.zhuozan.baby.business.util.NetworkStateProvider
import com.torletec.zhuozan.baby.business.util.PictureSaver
import com.torletec.zhuozan.baby.lesson.LessonRepository
import com.torletec.zhuozan.baby.lesson.IelPartLearnController
import com.torletec.zhuozan.baby.lesson.PartLearnController
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.provider.LessonLocalStore
import com.torletec.zhuozan.baby.lesson.model.provider.IelPartDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.StarAndRewardView
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.login.LoginController
import com.torletec.zhuozan.baby.mission.ShareReportForMission
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.router.DadaRouterHelper
import com.torletec.zhuozan.baby.ui.dialog.CommonDialog
import com.torletec.zhuozan.baby.ui.dialog.CommonDialogConfig
import com.torletec.zhuozan.baby.web.ShareConfig
import com.torletec.zhuozan.baby.web.WebBearerActivity
import com.torletec.zhuozan.baby.wxapi.WxApiManager
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.share.CommonShareHelper
import com.torletec.zhuozan.framework.base.webview.DadaWebview
import com.torletec.zhuozan.framework.base.webview.loadJavascript
import com.torletec.zhuozan.voicelib.RecordVadListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * js回调工具类
 */
object JsBridgeHelper {

    // 防止多次响应分享按钮点击
    private var isShareClicked = false

    /**
     * 分享回调方法
     */
    fun simpleShareToPlatform(
            activity: Activity,
            shareConfig: ShareConfig
    ) {
        // While a share is still running, meaning the flag is set and no non-start callback has
        // cleared it yet, further calls return without opening another share sheet.
        if (isShareClicked) {
            return
        }
        val shareHelper = CommonShareHelper(activity)
        // The flag is set before shareWebUrl is called, so a tap that arrives while the share
        // sheet opens is already blocked.
        isShareClicked = true
        when {
            // Without a thumbnail URL the launcher icon resource is shared instead, and the
            // callback below only clears the flag: no toast and no mission report on this path.
            shareConfig.thumbnailImageUrl == null -> {
                shareHelper.shareWebUrl(
                        CommonShareHelper.ALL_PLATFORM,
                        shareConfig.title ?: "",
                        shareConfig.shareUrl ?: "",
                        R.mipmap.ic_launcher,
                        shareConfig.description
                                ?: "来DaDa，在家上国际学校，跟固定外教做朋友，英语进步看得到！",
                        null
                )
                // Once the share has ended, however it ended, the share button answers again.
                shareHelper.shareCallback = { _, type, _, _ ->
                    if (type != CommonShareHelper.SHARE_START_CODE) isShareClicked = false
                }
            }
            else -> {
                // With a thumbnail URL the remote image is tried first; the Weibo thumbnail and
                // Weibo text go as separate arguments, and a missing Weibo text becomes an empty
                // string.
                shareHelper.shareWebUrl(
                        CommonShareHelper.ALL_PLATFORM,
                        shareConfig.title ?: "",
                        shareConfig.shareUrl ?: "",
                        shareConfig.thumbnailImageUrl!!,
                        shareConfig.thumbnailWeibo,
                        shareConfig.description
                                ?: "来DaDa，在家上国际学校，跟固定外教做朋友，英语进步看得到！",
                        shareConfig.shareWeibo ?: ""
                )

                // A SHARE_START_CODE result with isSuccess false means the share with the remote
                // thumbnail did not start, so it is retried with the launcher icon; the flag stays
                // set, because only non-start results clear it.
                shareHelper.shareCallback = { isSuccess, type, platform, shareTitle ->
                    if (type == CommonShareHelper.SHARE_START_CODE) {// 判断是否调用分享成功
                        // 使用本地图分享
                        if (!isSuccess) {
                            // The retry runs on the same helper, whose shareCallback is still this
                            // lambda, so the retry's results go through the same handling.
                            shareHelper.shareWebUrl(
                                    CommonShareHelper.ALL_PLATFORM,
                                    shareConfig.title ?: "",
                                    shareConfig.shareUrl ?: "",
                                    R.mipmap.ic_launcher,
                                    shareConfig.description
                                            ?: "来DaDa，在家上国际学校，跟固定外教做朋友，英语进步看得到！", shareConfig.shareWeibo
                                            ?: ""
                            )
                        }
                    } else {
                        // The share has ended, however it ended: the share button answers again.
                        isShareClicked = false
                        /**
                         * 分享窗消失回调
                         */
                        if (type == CommonShareHelper.DIMISS_DIALOG) {

                        } else {
                            // Cancels and dialog dismissals get neither a toast nor a report;
                            // every other end result shows a success or a failure toast.
                            if (type != CommonShareHelper.CANCEL_CODE) {
                                ToastHelper.toast(if (isSuccess) R.string.common_share_success else R.string.common_share_fail)
                                if (isSuccess) {
                                    // Only successful shares are reported for missions, tagged
                                    // "网页" with the share URL and the title that the helper passed
                                    // back.
                                    ShareReportForMission.shareReport(platform, "网页", shareConfig.shareUrl, shareTitle)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates straight to WxApiManager, with no result returned to the page.
     */
    fun openWechat() {
        WxApiManager.openWechat()
    }

    /**
     * 分享回调方法
     * 用于积分中心原生分享
     */
    fun commonShareToPlatform(
            activity: Activity,
            dadaWebView: WebView,
            type: Int,
            title: String,
            url: String,
            image: String?,
            thumbnailImageUrl: String,
            thumbnailImageUrlWeibo: String?,
            shareDescription: String,
            shareWeibo: String?,
            callbackName: String,
            callbackInfo: String,
            platforms: Array<Int>
    ) {
        // Unlike simpleShareToPlatform there is no isShareClicked guard, so each call builds its
        // own helper; the platforms array from the page limits which targets are offered.
        val shareHelper = CommonShareHelper(activity)
        // Type 1 shares a web link with a thumbnail URL and type 2 shares an image; any other type
        // starts no share, but the callback below is still assigned.
        when (type) {
            1 -> {
                shareHelper.shareWebUrl(
                        platforms,
                        title,
                        url,
                        thumbnailImageUrl,
                        thumbnailImageUrlWeibo,
                        shareDescription,
                        shareWeibo ?: ""
                )
            }
            2 -> {
                // For type 2 a null image means nothing is shared.
                image?.let { shareHelper.shareImage(platforms, it, title, shareDescription, shareWeibo ?: "") }
            }
        }
        // The label lets the dismissal and cancel cases leave the lambda early with
        // return@setShareCallback.
        shareHelper.shareCallback = setShareCallback@{ isSuccess, resultType, platform, shareTitle ->
            if (resultType == CommonShareHelper.SHARE_START_CODE) {
                // 使用本地图分享
                if (!isSuccess) {
                    // The fallback always shares a web link with the launcher icon, even when type
                    // 2 asked for an image share, and it uses the title the helper passed back.
                    shareHelper.shareWebUrl(
                            platforms,
                            shareTitle,
                            url, R.mipmap.ic_launcher,
                            shareDescription, shareWeibo ?: ""
                    )
                }
            } else {

                // 优先判断是否分享关闭 和 用户取消
                if (resultType == CommonShareHelper.DIMISS_DIALOG || resultType == CommonShareHelper.CANCEL_CODE) {
                    // On dismissal or cancel the page's callback is never called, so the page gets
                    // no result in those cases.
                    return@setShareCallback
                }
                //js返回参数
                val list = arrayOf(if (isSuccess) "1" else "0", callbackInfo)

                ToastHelper.toast(if (isSuccess) R.string.common_share_success else R.string.common_share_fail)
                if (isSuccess) {
                    ShareReportForMission.shareReport(platform, "网页", url, shareTitle)
                }
                // contentToString turns the array into one string, for example success with
                // callbackInfo "abc" runs callbackName('[1, abc]'), a single string argument
                // rather than a JS array.
                dadaWebView.loadJavascript("javascript:$callbackName('${list.contentToString()}')")
            }
        }
    }

    /**
     * 语音识别录音回调
     */
    fun startRecordAudio(
            activity: Activity,
            replay: Boolean,
            text: String,
            recordStatusHandler: String,
            stopRecordHandler: String,
            replayEndHandler: String,
            dadaWebView: DadaWebview?
    ) {
        // Records the user reading text for evaluation; the first lambda gets the result once
        // recording ends and passes it to stopRecordHandler.
        EvaluateHelper.startRecord(
                activity, text, { result, _ ->
            dadaWebView?.loadJavascript("javascript:$stopRecordHandler('$result')")
            // When replay is true, the latest recording is played after the result has been sent,
            // and replayEndHandler receives the playback result.
            if (replay) {
                EvaluateHelper.playLatestVoice { replayResult ->
                    dadaWebView?.loadJavascript("javascript:$replayEndHandler('$replayResult')")
                }
            }
        }, null, object : RecordVadListener {
            // Nothing is sent to the page when recording starts; only VAD status changes are
            // forwarded.
            override fun onRecordStart() {}
            // Only VAD_REC and VAD_FINISH are passed to recordStatusHandler; any other status
            // value is ignored.
            override fun onVadStatusChange(vadStatus: Int) {
                if (vadStatus == EvaluateHelper.VadStatus.VAD_REC.vadVal) {
                    dadaWebView?.loadJavascript("javascript:$recordStatusHandler('$vadStatus')")
                } else if (vadStatus == EvaluateHelper.VadStatus.VAD_FINISH.vadVal) {
                    dadaWebView?.loadJavascript("javascript:$recordStatusHandler('$vadStatus')")
                    // On VAD_FINISH recording is stopped here, so the page does not need to call
                    // endRecord itself.
                    EvaluateHelper.stopRecord()
                }
            }
        }
        )
    }

    /**
     * H5中打开新的webview
     */
    fun nextWebView(
            activity: Activity,
            url: String,
            isLandscape: String?,
            hasNavBar: String?
    ) {
        // WebBearerActivity is started with an empty "head" and two flags parsed from the page's
        // string arguments.
        val intent = Intent(activity, WebBearerActivity::class.java)
        intent.putExtra("head", "")
        // Only the exact string "1" turns a flag on; null, "0" and "true" all give false, since
        // TextUtils.equals accepts null.
        intent.putExtra("landscape", TextUtils.equals("1", isLandscape))
        intent.putExtra("head_visibility", TextUtils.equals("1", hasNavBar))
        intent.putExtra("url", url)
        // Request code 0x1123 is the same value that closeWebView sets as the result code, so the
        // opener can recognise the return.
        activity.startActivityForResult(intent, 0x1123)
    }

    /**
     * 销毁当前webview，返回上一页
     */
    fun closeWebView(
            activity: Activity,
            isReloadPrePage: String
    ) {
        val backIntent = Intent()
        // "refresh" is true only when isReloadPrePage is exactly "1".
        backIntent.putExtra("refresh", TextUtils.equals("1", isReloadPrePage))
        // The result code is 0x1123 rather than RESULT_OK, and setResult comes before finish so
        // the result reaches the opener.
        activity.setResult(0x1123, backIntent)
        activity.finish()
    }

    /**
     * 全屏打开网页
     */
    fun reviewFullScreen(
            context: Activity,
            url: String
    ) {
        context.navigateToH5FullScreen(url)
    }

    /**
     * 用于页面内复制一段文字到系统粘贴板
     */
    fun copy(
            activity: Activity,
            message: String
    ) {
        // With the as? cast, a service that is not a ClipboardManager means nothing is copied, yet
        // the success toast below is still shown.
        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clipData = ClipData.newPlainText("Label", message)
        clipboardManager?.primaryClip = clipData
        ToastHelper.toast(R.string.service_copy_succeed)
    }

    /**
     * 登录回调
     */
    fun login(
            activity: Activity,
            dadaWebView: WebView?,
            callbackName: String
    ) {
        // Once the check emits, the page gets the login flag and the token read at that moment,
        // for example callbackName(true,'t1').
        LoginChecker().checkLogin(activity).subscribe({ isLogin ->
            dadaWebView?.loadJavascript("javascript:$callbackName($isLogin,'${AccountManagerImpl.getToken()}')")
        })
    }

    /**
     * H5 公用dialog
     */
    fun commonDialog(
            activity: Activity,
            config: CommonDialogConfig,
            dadaWebView: DadaWebview?
    ) {
        //0 竖屏 1 横屏
        val isLandscape = config.isLandscape == 1

        // Type 0 shows the progress icon, a green title and the optional image; type 1 shows the
        // failure icon and a red title with no image; any other type shows nothing.
        when (config.type) {
            // The close button shows only when config.close is exactly 0, and the activity must be
            // a FragmentActivity or the cast throws when the dialog is shown.
            0 -> CommonDialog.Builder()
                    .setLandscape(isLandscape)
                    .setPortrait(!isLandscape)
                    .setIcon(R.mipmap.image_update_progress)
                    .setTitleVisible(!TextUtils.isEmpty(config.title))
                    .setTitle(config.title ?: "")
                    .setTitleColor(R.color.main_green)
                    .setDesc(config.description ?: "")
                    .setImageUrl(if (config.imageUrl == null) "" else config.imageUrl!!)
                    .setShowClose(config.close != null && config.close == 0)
                    .setConfirmVisible(!TextUtils.isEmpty(config.btnDesc))
                    .setBtnText(config.btnDesc ?: "")
                    .setClickCallback { closeDialog ->
                        dadaWebView?.loadJavascript("javascript:${config.callBackName}()")
                        // The confirm button calls callBackName with no arguments, then closes the
                        // dialog.
                        closeDialog.dismiss()
                    }
                    .build()
                    .show((activity as FragmentActivity).supportFragmentManager, "commonDialog")
            // Same setup as type 0, except for the icon, the red title colour and the missing
            // image.
            1 -> CommonDialog.Builder()
                    .setLandscape(isLandscape)
                    .setPortrait(!isLandscape)
                    .setIcon(R.mipmap.image_failure)
                    .setTitleVisible(!TextUtils.isEmpty(config.title))
                    .setTitle(config.title ?: "")
                    .setTitleColor(R.color.main_red)
                    .setDesc(config.description ?: "")
                    .setShowClose(config.close != null && config.close == 0)
                    .setConfirmVisible(!TextUtils.isEmpty(config.btnDesc))
                    .setBtnText(config.btnDesc ?: "")
                    .setClickCallback { closeDialog ->
                        dadaWebView?.loadJavascript("javascript:${config.callBackName}()")
                        closeDialog.dismiss()
                    }
                    .build()
                    .show((activity as FragmentActivity).supportFragmentManager, "commonDialog")
        }
    }

    /**
     * 保存图片
     */
    fun savePicture(
            activity: Activity,
            imgUrl: String
    ) {
        // An empty URL returns before any permission prompt.
        if (TextUtils.isEmpty(imgUrl)) {
            return
        }
        // The picture is saved only if storage permission is granted; a refusal shows the denial
        // tip with an empty message.
        PermissionHelper(activity)
                .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        PictureSaver.savePicture(imgUrl)
                    } else {
                        PermissionHelper.showPermissionDeniedTip(activity, "", false)
                    }
                }
    }

    /**
     * Returned as an Int to the page: 1 on Wi-Fi, 0 on any other network state.
     */
    fun shouldPlay(): Int = if (NetworkStateProvider.isWiFiState()) 1 else 0


    /**
     * 课程完整完成
     */
    fun coreLessonFinished(activity: Activity) {
        // Sends the "lesson_finished" event on the app event bus; no result goes back to the page.
        DadaEventHelper.post("lesson_finished")
    }

    /**
     * 音频评测开始录音
     */
    fun startRecord(
            activity: Activity,
            text: String,
            dadaWebView: DadaWebview?
    ) {
        // The result goes to the fixed global function recordResultCallBack together with the
        // original text, so the page can tell which sentence it belongs to.
        EvaluateHelper.startRecord(activity, text, { result, _ ->
            dadaWebView?.loadJavascript("javascript:recordResultCallBack('$text','$result')")
        })
    }

    /**
     * 音频评测停止录音
     */
    fun endRecord() {
        // Stops the current evaluation recording; its result still reaches the callback passed to
        // startRecord.
        EvaluateHelper.stopRecord()
    }

    /**
     * 底部弹窗显示奖励积分
     */
    fun updateRewardV1(
            activity: Activity,
            jsRewardBean: StarAndRewardView.JsRewardBean?,
            dadaWebView: DadaWebview?
    ) {
        // A null bean is only logged, so the page callback is never called in that case.
        if (jsRewardBean != null) {
            val starAndRewardView = StarAndRewardView(activity)
            starAndRewardView.gotCoinNum = jsRewardBean.gotCoinNum
            starAndRewardView.starNum = jsRewardBean.starNum
            starAndRewardView.allCoinNum = jsRewardBean.allCoinNum
            // The completion callback is assigned before show, so the page's callbackName runs
            // once the reward animation completes.
            starAndRewardView.onStarAndRewardComplete = {
                dadaWebView?.loadJavascript("javascript:${jsRewardBean.callbackName}()")
            }
            starAndRewardView.show()
        } else {
            Log.e("updateRewardV1", "JsRewardBean is null!")
        }
    }


    // 自定义路由
    fun routeToPage(activity: Activity, page: String) {
        // The page string is passed unchanged to the app router.
        DadaRouterHelper.navigateTo(activity, page)
    }

    // 刷新用户信息
    fun refreshUserInfo() {
        // Listeners must subscribe to this exact event name string to refresh user info.
        DadaEventHelper.post("refreash_userinfo")
    }

    /**
     * 屏幕方向发生变化
     */
    fun onScreenStateChanged(
            state: String,
            dadaWebView: DadaWebview?
    ) {
        // Sends the new state string to the fixed global page function onScreenStateChanged.
        dadaWebView?.loadJavascript("javascript:onScreenStateChanged('$state')")
    }

    fun appLogout() {
        // Logout runs on the IO scheduler and its result is handled on the main thread; only code
        // 0 leads to logoutSuccess, and the empty error handler drops failures without a crash.
        ApiService.logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            if (result.code == 0) LoginController.logoutSuccess()
        }, {})
    }

    fun gotoLevel(
            activity: Activity,
            levelId: Int
    ) {
        // levelId is passed to IelListActivity as an Int extra.
        activity.startActivity(Intent(activity, IelListActivity::class.java).putExtra("levelId", levelId))
    }

    fun updateReward(
            userLessonId: String,
            code: Int,
            coin: Int,
            allCoin: Int,
            shared: Boolean
    ) {
        // IelReportData gets its arguments in constructor order: allCoin, shared, coin.
        val report = IelReportData(allCoin, shared, coin)
        LessonRepository.saveReport(userLessonId, report)
    }

    fun openUnitMap(
            activity: Activity,
            unitId: String
    ) {
        // unitId is passed to LessonListActivity as a String extra.
        val intent = Intent(activity, LessonListActivity::class.java)
        intent.putExtra("unitId", unitId)
        activity.startActivity(intent)
    }

    fun pearsonGameFinished(finishedId: String, completed: Boolean) {
        // On completion the part is marked done locally first, then reported; onPartCompleted runs
        // only from the report's callback. Otherwise the part is treated as exited.
        if (completed) {
            LessonLocalStore.markPartComplete(finishedId)
            PartLearnController.reportComplete(finishedId) { PartLearnController.onPartCompleted(finishedId) }
        } else {
            PartLearnController.onPartExit(finishedId)
        }
    }

    fun finishIelPart(completed: Boolean){
        if(completed){
            // Each step reads currentPartId again: unlock the part, queue a completion event with
            // 3 and 10, try to send the queued events, then notify completion.
            IelPartDataProvider.unlockPart(IelPartDataProvider.currentPartId)
            IelPartLearnController.addCompleteEvent(IelPartDataProvider.currentPartId, 3, 10)
            IelPartLearnController.trySendCompleteEvent()
            IelPartLearnController.onPartCompleted(IelPartDataProvider.currentPartId)
        }else{
            IelPartLearnController.onPartExit(IelPartDataProvider.currentPartId)
        }
    }
}
