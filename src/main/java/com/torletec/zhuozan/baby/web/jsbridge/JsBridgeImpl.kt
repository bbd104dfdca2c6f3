/*
 * Exposes native actions to page JavaScript through @JavascriptInterface methods, which WebView
 * calls on its own bridge thread rather than the UI thread. Most methods post a block to
 * CommonHelper.mainHandler, and that block forwards the arguments to the optional delegate.
 * Methods that take JSON decode it with Gson and private TypeToken subclasses, mostly before
 * posting, so a malformed payload throws on the bridge thread and nothing is queued. The delegate
 * is read inside each posted block, so whichever delegate is set when the block runs gets the
 * call. shouldPlay is the only method that returns a value to the page.
 */
package com.torletec.zhuozan.baby.web.jsbridge

import android.os.Handler
import android.webkit.JavascriptInterface
import com.torletec.zhuozan.baby.lesson.widgets.StarAndRewardView
import com.torletec.zhuozan.baby.ui.dialog.CommonDialogConfig
import com.torletec.zhuozan.baby.web.JsWebViewTitle
import com.torletec.zhuozan.baby.web.ShareConfig
import com.torletec.zhuozan.baby.web.ShareJsCallback
import com.torletec.zhuozan.baby.web.jsbridge2.JsBridgeHelper
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

open class JsBridgeImpl {
    /**
     * When this is null, posted calls find no receiver and are silently dropped. Clearing it after
     * a post but before the block runs also drops that pending call.
     */
    var delegate: JsBridgeDelegate? = null

    /**
     * A Handler runs posted blocks one at a time in the order they were posted, so page calls
     * reach the delegate in the order the script made them.
     */
    private val handler: Handler = CommonHelper.mainHandler

    // Intentionally a no-op.
    private fun log(methodName: String, vararg params: Any?) {
    }

    @JavascriptInterface
    open fun setTitle(pageTitle: String) {
        // Posting moves the work off the bridge thread. The JavaScript call returns right away,
        // before the delegate has run.
        handler.post {
            @Suppress("logCall")
            log("title", pageTitle)
            delegate?.title(pageTitle)
        }
    }

    @JavascriptInterface
    open fun nextWebview(url: String, isLandscape: String?, hasNavBar: String?) {
        handler.post {
            @Suppress("logCall")
            log("nextWebView", url, isLandscape, hasNavBar)
            delegate?.nextWebView(url, isLandscape, hasNavBar)
        }
    }

    @JavascriptInterface
    open fun reviewFullScreen(url: String) {
        handler.post {
            @Suppress("logCall")
            log("reviewFullScreen", url)
            delegate?.reviewFullScreen(url)
        }
    }


    @JavascriptInterface
    open fun closeWebview(isReloadPrePage: String) {
        handler.post {
            @Suppress("logCall")
            log("closeWebView", isReloadPrePage)
            delegate?.closeWebView(isReloadPrePage)
        }
    }

    @JavascriptInterface
    open fun reloadFinished() {
        handler.post {
            @Suppress("logCall")
            log("reloadFinished")
            delegate?.reloadFinished()
        }
    }

    @JavascriptInterface
    open fun login(callbackName: String) {
        handler.post {
            @Suppress("logCall")
            log("login", callbackName)
            delegate?.login(callbackName)
        }
    }

    @JavascriptInterface
    open fun appLogout() {
        handler.post {
            @Suppress("logCall")
            log("appLogout")
            delegate?.appLogout()

        }
    }

    @JavascriptInterface
    open fun reload() {
        handler.post {
            @Suppress("logCall")
            log("reload")
            delegate?.reload()

        }
    }

    @JavascriptInterface
    open fun commonSpeech(type: String, infoJson: String, uploadJson: String, callbackJson: String) {
        handler.post {
            @Suppress("logCall")
            log("commonSpeech", type, infoJson, uploadJson, callbackJson)
            delegate?.commonSpeech(type, infoJson, uploadJson, callbackJson)
        }
    }

    @JavascriptInterface
    open fun commonShareNew(configJson: String, callbackJson: String, platformArr: String) {
        // Parsing happens on the bridge thread before the post. A Gson syntax error therefore
        // propagates out of this call and no share is queued.
        val callback = Gson().fromJson<ShareJsCallback>(callbackJson, ShareJsCallbackType().type)
        val config = Gson().fromJson<ShareConfig>(configJson, ShareConfigType().type)
        // Destructuring follows the component order of ShareConfig, so the eight names are matched
        // by position, not by field name.
        val (shareType, title, desc, imgUrl, webpageUrl, qrCodeUrl, programId, programPath) = config
        // platformArr is a JSON number array, for example "[1,3]", which becomes an Array<Int> of
        // 1 and 3.
        val platforms = Gson().fromJson<Array<Int>>(platformArr, IntegerArrayType().type)
        handler.post {
            @Suppress("logCall")
            log("commonShareNew", configJson, callbackJson, platformArr)
            // Null config fields are replaced here: a missing shareType becomes -1 and missing
            // text becomes "". For example, {"title":null} forwards an empty title. imgUrl,
            // qrCodeUrl and programPath are passed through as they are.
            delegate?.commonShare(
                shareType ?: -1,
                title ?: "",
                desc ?: "",
                imgUrl,
                webpageUrl ?: "",
                qrCodeUrl,
                programId ?: "来ExampleEdu，在家上国际学校，跟固定外教做朋友，英语进步看得到！",
                programPath,
                callback.callbackName ?: "",
                callback.callbackInfo.toString(),
                platforms
            )
        }
    }

    @JavascriptInterface
    open fun addNavShareButton(configJson: String) {
        // The config is decoded before posting, so the delegate receives an already built
        // ShareConfig.
        val config = Gson().fromJson<ShareConfig>(configJson, NavShareConfigType().type)
        handler.post {
            @Suppress("logCall")
            log("addNavShareButton")
            delegate?.addShare(config)
        }
    }

    @JavascriptInterface
    open fun setRefreshEnable(isRefreshEnable: Int) {
        handler.post {
            @Suppress("logCall")
            log("setRefreshEnable", isRefreshEnable)
            // The page's integer is forwarded as it is, with no mapping to a Boolean here.
            delegate?.setRefreshEnable(isRefreshEnable)
        }
    }

    @JavascriptInterface
    open fun gotoPay(payInfo: String, payType: String) {
        handler.post {
            // Only payInfo is passed to the logger; payType is still forwarded to the delegate.
            @Suppress("logCall")
            log("gotoPay", payInfo)
            delegate?.gotoPay(payInfo, payType)
        }
    }

    @JavascriptInterface
    open fun addBarTitleView(jsonArray: String) {
        // The TypeToken keeps the ArrayList<JsWebViewTitle> element type, which a plain class
        // literal would lose to erasure.
        val titleList = Gson().fromJson<ArrayList<JsWebViewTitle>>(jsonArray, TitleListType().type)
        handler.post {
            @Suppress("logCall")
            log("addBarTitleView", jsonArray)
            delegate?.addBarTitleView(titleList)
        }
    }

    @JavascriptInterface
    open fun commonDialog(json: String?) {
        handler.post {
            @Suppress("logCall")
            log("commonDialog  ", json)
            // Unlike the other JSON methods, this one parses inside the posted block; bad JSON
            // is dropped without a call to the delegate. A null json gives a null config from Gson.
            val config = try {
                Gson().fromJson<CommonDialogConfig>(json, CommonDialogConfigType().type)
            } catch (e: JsonParseException) {
                return@post
            }
            delegate?.commonDialog(config)
        }
    }

    @JavascriptInterface
    open fun toast(message: String) {
        handler.post {
            @Suppress("logCall")
            log("toast", message)
            // This goes straight to ToastHelper rather than through the delegate, so it still
            // works when no delegate is set.
            ToastHelper.toast(message)
        }
    }

    @JavascriptInterface
    open fun savePicture(imgUrl: String) {
        handler.post {
            @Suppress("logCall")
            log("savePicture")
            delegate?.savePicture(imgUrl)
        }
    }

    @JavascriptInterface
    open fun copy(message: String) {
        handler.post {
            @Suppress("logCall")
            log("copy")
            delegate?.copy(message)
        }
    }

    @JavascriptInterface
    open fun gotoLevel(levelId: Int) {
        handler.post {
            @Suppress("logCall")
            log("gotoLevel")
            delegate?.gotoLevel(levelId)
        }
    }

    @JavascriptInterface
    open fun setControlBar(show: Int) {
        handler.post {
            @Suppress("logCall")
            log("setControlBar")
            delegate?.setControlBar(show)
        }
    }

    @JavascriptInterface
    open fun shouldPlay():Int {
        handler.post {
            @Suppress("logCall")
            log("shouldPlay")

        }
       // The value is computed synchronously on the bridge thread and returned to the script as a
       // number. The posted block above only logs and does not affect the result.
       return JsBridgeHelper.shouldPlay()
    }

    @JavascriptInterface
    open fun coreLessonFinished() {
        handler.post {
            @Suppress("logCall")
            log("coreLessonFinished")
            delegate?.coreLessonFinished()
        }
    }

    @JavascriptInterface
    open fun startRecord(text: String) {
        handler.post {
            @Suppress("logCall")
            log("startRecord", text)
            delegate?.startRecord(text)
        }
    }

    @JavascriptInterface
    open fun endRecord() {
        handler.post {
            @Suppress("logCall")
            log("stopRecord")
            delegate?.endRecord()
        }
    }

    @JavascriptInterface
    open fun refreshUserInfo() {
        handler.post {
            @Suppress("logCall")
            log("refreshUserInfo")
            delegate?.refreshUserInfo()
        }
    }

    @JavascriptInterface
    open fun routeToPage(page: String) {
        handler.post {
            @Suppress("logCall")
            log("routeToPage")
            delegate?.routeToPage(page)
        }
    }


    @JavascriptInterface
    open fun updateReward(userLessonId: String, code: Int, coin: Int, allCoin: Int, shared: Boolean) {
        handler.post {
            // The reward figures are forwarded without any range checks; any validation belongs to
            // the delegate.
            delegate?.updateReward(userLessonId, code, coin, allCoin, shared)
        }
    }

    @JavascriptInterface
    open fun coreLessonLoadSucceed() {
        handler.post {
            delegate?.coreLessonLoadSucceed()
        }
    }

    @JavascriptInterface
    open fun openUnitMap(unitId: String) {
        handler.post {
            delegate?.openUnitMap(unitId)
        }
    }

    @JavascriptInterface
    open fun pearsonGameFinished(coinNumber: Int, finishedPartId: String, completed: Boolean) {
        handler.post {
            // Only finishedPartId and completed are passed on; the delegate signature has no coin
            // parameter.
            delegate?.pearsonGameFinished(finishedPartId, completed)
        }
    }

    @JavascriptInterface
    open fun startRecordAudio(
        replay: Boolean, text: String,
        recordStatusHandler: String,
        stopRecordHandler: String,
        replayEndHandler: String
    ) {
        handler.post {
            // The three handler strings are passed through untouched, so the delegate decides how
            // they are used.
            delegate?.startRecordAudio(replay, text, recordStatusHandler, stopRecordHandler, replayEndHandler)
        }
    }

    @JavascriptInterface
    open fun stopRecordAudio() {
        handler.post {
            delegate?.stopRecordAudio()
        }
    }

    @JavascriptInterface
    open fun updateRewardV1(json: String) {
        // Decoding happens before the post, so a malformed reward payload throws here and the
        // delegate is never called.
        val jsRewardBean = Gson().fromJson<StarAndRewardView.JsRewardBean>(json, JsRewardBeanType().type)
        handler.post {
            delegate?.updateRewardV1(jsRewardBean)
        }
    }

    @JavascriptInterface
    open fun finishPart(lessonType:String,completed: Boolean) {
        // Only the exact lessonType "newAmerican" reaches the delegate. Any other value, including
        // different letter case, does nothing.
        when(lessonType){
            "newAmerican"->{
                handler.post {
                    delegate?.finishIelPart(completed)
                }
            }
        }

    }
    @JavascriptInterface
    open fun openWechat() {
        handler.post {
            // This is one of several methods with no arguments and no logging, which simply hop to
            // the handler thread.
            delegate?.openWechat()
        }
    }

    /**
     * Each private TypeToken subclass records its type argument in the class signature, where Gson
     * can read it at runtime.
     */
    private class JsRewardBeanType : TypeToken<StarAndRewardView.JsRewardBean>()

    private class ShareJsCallbackType : TypeToken<ShareJsCallback>()
    private class ShareConfigType : TypeToken<ShareConfig>()
    /**
     * This resolves to the same type as ShareConfigType and is kept as a separate token for
     * addNavShareButton.
     */
    private class NavShareConfigType : TypeToken<ShareConfig>()
    private class TitleListType : TypeToken<ArrayList<JsWebViewTitle>>()
    private class CommonDialogConfigType : TypeToken<CommonDialogConfig>()
    /**
     * On the JVM, Array<Int> is Integer[], so each JSON element is boxed and a JSON null can
     * appear as a null entry.
     */
    private class IntegerArrayType : TypeToken<Array<Int>>()
}
