/*
 * Lists the actions the H5 page can call on its hosting screen, one method per action, which the
 * screen implements. Most parameters arrive as strings straight from the page, including yes/no
 * flags such as isLandscape, hasNavBar and isReloadPrePage, and names of JS functions.
 */
package com.torletec.zhuozan.baby.web.jsbridge

import com.torletec.zhuozan.baby.lesson.widgets.StarAndRewardView
import com.torletec.zhuozan.baby.ui.dialog.CommonDialogConfig
import com.torletec.zhuozan.baby.web.JsWebViewTitle
import com.torletec.zhuozan.baby.web.ShareConfig

/**
 * What the H5 page may ask of the screen that shows it; JsBridgeImpl forwards each call on the
 * main thread.
 */
interface JsBridgeDelegate {
    fun title(titleValue: String)
    /**
     * isLandscape and hasNavBar are nullable, so a page may leave them out.
     */
    fun nextWebView(url: String, isLandscape: String?, hasNavBar: String?)
    fun reviewFullScreen(url: String)
    fun closeWebView(isReloadPrePage: String)
    fun reloadFinished()
    fun login(callbackName: String)
    fun appLogout()
    fun reload()
    fun commonSpeech(type: String, infoJson: String, uploadJson: String, callbackJson: String)
    /**
     * callbackName and callbackInfo are the same pair as in ShareJsCallback: the JS function to
     * call with the share result and what to hand back to it. image and the Weibo fields are
     * nullable; the other fields must be present.
     */
    fun commonShare(type: Int, title: String, url: String,
                    image: String?, thumbnailImageUrl: String, thumbnailImageUrlWeibo: String?,
                    shareDescription: String, shareWeibo: String?,
                    callbackName: String, callbackInfo: String,
                    platforms: Array<Int>)
    /**
     * Takes a whole ShareConfig, which may be null, instead of commonShare's separate arguments.
     */
    fun addShare(shareConfig: ShareConfig?)
    fun setRefreshEnable(isRefreshEnable: Int)
    fun gotoPay(payInfo: String, payType: String)
    /**
     * Each JsWebViewTitle is one tab of the toolbar tab bar the page asks for.
     */
    fun addBarTitleView(barTitleViews: ArrayList<JsWebViewTitle>?)
    fun commonDialog(config: CommonDialogConfig?)
    fun savePicture(imgUrl: String)
    fun copy(message: String)
    fun gotoLevel(levelId: Int)
    fun setControlBar(show: Int)
    fun coreLessonFinished()
    fun startRecord(text: String)
    fun endRecord()
    fun refreshUserInfo()
    fun routeToPage(page: String)
    fun updateReward(userLessonId: String, code: Int, coin: Int, allCoin: Int, shared: Boolean)
    fun coreLessonLoadSucceed()
    fun openUnitMap(unitId: String)
    fun pearsonGameFinished(finishedId: String, completed: Boolean)
    /**
     * The three handler arguments are names the page passes for record status, stop and replay
     * end.
     */
    fun startRecordAudio(replay: Boolean, text: String, recordStatusHandler: String,
                         stopRecordHandler: String, replayEndHandler: String)
    fun stopRecordAudio()
    fun updateRewardV1(jsRewardBean: StarAndRewardView.JsRewardBean?)
    fun finishIelPart(completed: Boolean)
    fun openWechat()
}
