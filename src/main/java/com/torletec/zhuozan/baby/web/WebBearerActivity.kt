/*
 * Hosts a web page in a DadaWebview inside a pull-to-refresh layout and acts as the delegate for
 * the JavaScript bridge the page calls into. onCreate reads intent extras for orientation,
 * toolbar, menu, status bar, title and start URL. It then builds the web view, attaches
 * interceptors for title, progress, refresh, error, loading, share reset and link handling, and
 * loads the URL. Most bridge callbacks forward to JsBridgeHelper with this activity and the
 * current web view. The page can change shareConfig, which, together with isShowRightMenu, decides
 * the options menu through invalidateOptionsMenu. onDestroy undoes the registrations made in
 * onCreate and destroys the web view.
 */
package com.torletec.zhuozan.baby.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.EvaluateHelper
import com.torletec.zhuozan.baby.business.util.ScreenStateEvent
import com.torletec.zhuozan.baby.business.util.ScreenStateRegistry
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.lesson.widgets.StarAndRewardView
import com.torletec.zhuozan.baby.pay.PayHelper
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.CommonDialogConfig
import com.torletec.zhuozan.baby.ui.widgets.DadaSwipeRefreshLayout
import com.torletec.zhuozan.baby.ui.widgets.DadaToolbar
import com.torletec.zhuozan.baby.web.interceptor.ErrorStateInterceptorImpl
import com.torletec.zhuozan.baby.web.interceptor.LoadingStateInterceptorImpl
import com.torletec.zhuozan.baby.web.interceptor.MediaDelegateImpl
import com.torletec.zhuozan.baby.web.interceptor.PageTitleInterceptor
import com.torletec.zhuozan.baby.web.interceptor.ProgressBarInterceptor
import com.torletec.zhuozan.baby.web.interceptor.RefreshStateInterceptorImpl
import com.torletec.zhuozan.baby.web.interceptor.ShareResetInterceptor
import com.torletec.zhuozan.baby.web.interceptor.UrlOverrideInterceptor
import com.torletec.zhuozan.baby.web.jsbridge.JsBridgeDelegate
import com.torletec.zhuozan.baby.web.jsbridge.JsBridgeImpl
import com.torletec.zhuozan.baby.web.jsbridge2.JsBridgeHelper
import com.torletec.zhuozan.baby.web.widget.WebViewProgressBar
import com.torletec.zhuozan.framework.base.UserAgentUtil
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.webview.DadaWebview
import com.torletec.zhuozan.framework.base.webview.MediaDelegate
import com.torletec.zhuozan.framework.base.webview.loadJavascript
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

open class WebBearerActivity : BaseActivity(), JsBridgeDelegate {

    /**
     * Created in initWebView and set back to null in onDestroy, so every use goes through a null
     * check.
     */
    protected var dadaWebView: DadaWebview? = null
    private lateinit var progressBar: WebViewProgressBar
    /**
     * Start URL from the "url" extra; reload falls back to it, and onBackPressed compares against
     * it to decide whether the user is on the first page.
     */
    var url: String? = null
    /**
     * Set by the page through addShare and cleared by ShareResetInterceptor; while non-null, the
     * menu shows the share item with id 1.
     */
    private var shareConfig: ShareConfig? = null
    private var mediaDelegate: MediaDelegate? = null
    /**
     * Created in initListener; loadUrl also uses it directly to show the error view when a URL
     * cannot be loaded over the network.
     */
    var errorStateInterceptorImpl: ErrorStateInterceptorImpl? = null
    /**
     * Title from the "head" extra; while it is empty, the page's own title is shown instead
     * through PageTitleInterceptor.
     */
    var titleValue: String = ""
    /**
     * Read from the "menu_extra" extra; when true, the menu gets item 2, which calls
     * onDropItemClick.
     */
    var isShowRightMenu: Boolean = false

    /**
     * Registered in onCreate and unregistered in onDestroy; it passes screen-state changes on to
     * the page in the current web view.
     */
    var stateEvent: ScreenStateEvent = object : ScreenStateEvent {
        override fun onScreenStateChanged(screenState: String) {
            JsBridgeHelper.onScreenStateChanged(screenState, dadaWebView)
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the share item appears or
     * disappears to match the new config.
     */
    override fun addShare(shareConfig: ShareConfig?) {
        this.shareConfig = shareConfig
        invalidateOptionsMenu()
    }

    override fun setControlBar(show: Int) {
        // ignore
    }

    override fun reloadFinished() {
        // ignore
    }

    override fun updateRewardV1(jsRewardBean: StarAndRewardView.JsRewardBean?) {
        JsBridgeHelper.updateRewardV1(this, jsRewardBean, dadaWebView)
    }

    override fun coreLessonLoadSucceed() {
        Log.e("JsBridge", "WebBearerActivity coreLessonLoadSucceed")
    }

    override fun openWechat() {
        JsBridgeHelper.openWechat()
    }

    override fun startRecordAudio(
        replay: Boolean,
        text: String,
        recordStatusHandler: String,
        stopRecordHandler: String,
        replayEndHandler: String
    ) {
        JsBridgeHelper.startRecordAudio(
            this,
            replay,
            text,
            recordStatusHandler,
            stopRecordHandler,
            replayEndHandler,
            dadaWebView
        )
    }

    override fun stopRecordAudio() {
        JsBridgeHelper.endRecord()
    }

    /**
     * Reports the result and then closes this screen; pearsonGameFinished below does the same.
     */
    override fun finishIelPart(completed: Boolean) {
        JsBridgeHelper.finishIelPart(completed)
        finish()
    }

    override fun pearsonGameFinished(finishedId: String, completed: Boolean) {
        JsBridgeHelper.pearsonGameFinished(finishedId, completed)
        finish()
    }

    override fun gotoPay(payInfo: String, payType: String) {
        // The success callback is set before the payment starts, so a completed payment runs
        // paymentSuccess() in the page.
        PayHelper.payCallback = {
            dadaWebView?.loadJavascript("javascript:paymentSuccess()")
        }
        // Only payType "w" starts a WeChat payment; any other type does nothing.
        when (payType) {
            "w" -> {
                PayHelper.weChatPay(this, payInfo)
            }
            else -> {
            }
        }
    }

    override fun routeToPage(page: String) {
        JsBridgeHelper.routeToPage(this, page)
    }

    override fun updateReward(
        userLessonId: String,
        code: Int,
        coin: Int,
        allCoin: Int,
        shared: Boolean
    ) {
        JsBridgeHelper.updateReward(userLessonId, code, coin, allCoin, shared)
    }

    override fun refreshUserInfo() {
        JsBridgeHelper.refreshUserInfo()
    }

    override fun commonSpeech(type: String, infoJson: String, uploadJson: String, callbackJson: String) {
        if (TextUtils.isEmpty(type)) {
            return
        }
    }

    override fun openUnitMap(unitId: String) {
        JsBridgeHelper.openUnitMap(this, unitId)
    }

    override fun coreLessonFinished() {
        JsBridgeHelper.coreLessonFinished(this)
    }

    override fun startRecord(text: String) {
        JsBridgeHelper.startRecord(this, text, dadaWebView)
    }

    override fun endRecord() {
        JsBridgeHelper.endRecord()
    }

    override fun copy(message: String) {
        JsBridgeHelper.copy(this, message)
    }

    override fun gotoLevel(levelId: Int) {
        JsBridgeHelper.gotoLevel(this, levelId)
    }

    override fun savePicture(imgUrl: String) {
        JsBridgeHelper.savePicture(this, imgUrl)
    }

    override fun commonDialog(config: CommonDialogConfig?) {
        config?.let {
            JsBridgeHelper.commonDialog(this, it, dadaWebView)
        }
    }

    /**
     * A null or empty list, or a missing toolbar, leaves the toolbar as it is.
     */
    override fun addBarTitleView(barTitleViews: ArrayList<JsWebViewTitle>?) {
        if (barTitleViews.isNullOrEmpty()) {
            return
        }
        val dadaToolBar = toolbar ?: return
        dadaToolBar.setTabLayout(R.layout.layout_toolbar_tablayout,
                barTitleViews.map { it.title },
                object : DadaToolbar.OnTabClickListener {
                    // Tab positions follow the list order. Clicking tab 1 loads
                    // barTitleViews[1].url through loadUrl, so the same header rules apply as for
                    // the first load.
                    override fun onTabClick(position: Int) {
                        loadUrl(barTitleViews[position].url)
                    }
                })
    }

    override fun commonShare(type: Int, title: String, url: String,
                             image: String?, thumbnailImageUrl: String, thumbnailImageUrlWeibo: String?,
                             shareDescription: String, shareWeibo: String?,
                             callbackName: String, callbackInfo: String,
                             platforms: Array<Int>) {
        dadaWebView?.let {
            JsBridgeHelper.commonShareToPlatform(this, it, type, title, url, image,
                    thumbnailImageUrl, thumbnailImageUrlWeibo, shareDescription, shareWeibo,
                    callbackName, callbackInfo, platforms)
        }
    }

    override fun nextWebView(url: String, isLandscape: String?, hasNavBar: String?) {
        JsBridgeHelper.nextWebView(this, url, isLandscape, hasNavBar)
    }

    override fun closeWebView(isReloadPrePage: String) {
        JsBridgeHelper.closeWebView(this, isReloadPrePage)
    }

    override fun reviewFullScreen(url: String) {
        JsBridgeHelper.reviewFullScreen(this, url)
    }

    override fun login(callbackName: String) {
        JsBridgeHelper.login(this, dadaWebView, callbackName)
    }

    override fun appLogout() {
        JsBridgeHelper.appLogout()
    }

    /**
     * For an http or https page, the page is asked to reload itself through onWebviewReload().
     * Otherwise, for example when no page has loaded, the start URL is loaded again.
     */
    override fun reload() {
        val webview = dadaWebView
        if (URLUtil.isNetworkUrl(webview?.url)) {
            webview?.loadJavascript("javascript:onWebviewReload()")
        } else {
            loadUrl(url)
        }
    }

    /**
     * Only the value 1 turns pull-to-refresh on; 0 or any other number turns it off.
     */
    override fun setRefreshEnable(isRefreshEnable: Int) {
        val dadaSwipeRefreshLayout = findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh)
        dadaSwipeRefreshLayout.isEnabled = isRefreshEnable == 1
    }

    override fun title(titleValue: String) {
        toolbar.setMiddleTitle(titleValue)
    }

    /**
     * The order matters: the layout must exist before findViewById. The web view must exist before
     * initListener attaches interceptors. The URL is loaded last so the interceptors see the first
     * load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_PAN moves the window up for the keyboard instead of resizing the web view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_h5)
        initConfig()
        initStatusBar()
        initView()
        initListener()
        intent?.let {
            url = it.getStringExtra("url")
            // The "head" title is only used when there is an action bar. An "about:" value counts
            // as no title, so the page's own title takes over.
            if (supportActionBar != null) {
                it.getStringExtra("head")?.let { h ->
                    titleValue = if (URLUtil.isAboutUrl(h)) {
                        ""
                    } else {
                        h
                    }
                    setToolbar()
                }
            }
        }

        loadUrl(url)
        EvaluateHelper.initVoiceEngines()
        // Paired with the unregister call in onDestroy.
        ScreenStateRegistry.register(stateEvent)
    }

    fun setToolbar() {
        toolbar.setMiddleTitle(titleValue)
    }

    /**
     * The "landscape" extra picks sensor-driven landscape, otherwise the screen is locked to
     * portrait. The toolbar is shown unless "head_visibility" is false.
     */
    private fun initConfig() {
        intent?.let {
            requestedOrientation = if (it.getBooleanExtra("landscape", false)) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            val showHead = it.getBooleanExtra("head_visibility", true)
            toolbar.visibility = if (showHead) View.VISIBLE else View.GONE

            isShowRightMenu = it.getBooleanExtra("menu_extra", false)

            // Rebuilds the menu so item 2 is added.
            if (isShowRightMenu) {
                invalidateOptionsMenu()
            }

        }
    }

    private fun initStatusBar() {
        StatusBarHelper.setTranslucent(this, true)
        // The bar is translucent in every case and hidden only when the extra is true.
        if (intent?.getBooleanExtra("web_view_hide_statusbar", false) == true) {
            StatusBarHelper.hideStatusBar(this)
        }
    }

    /**
     * The progress bar is added after the web view in the same FrameLayout, so it is drawn on top
     * of it. Pull-to-refresh starts disabled until the page enables it.
     */
    private fun initView() {
        progressBar = WebViewProgressBar(this)
        progressBar.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progressBar.visibility = View.GONE
        initWebView()
        findViewById<FrameLayout>(R.id.swipeChild).addView(dadaWebView)
        findViewById<FrameLayout>(R.id.swipeChild).addView(progressBar)
        findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh).isEnabled = false
        findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh).setColorSchemeResources(R.color.colorPrimary)
        findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh).setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: android.support.v4.widget.SwipeRefreshLayout, child: View?): Boolean {
                // The refresh gesture only starts when the web view is scrolled to the top
                // (scrollY 0). Otherwise the swipe scrolls the page.
                return dadaWebView != null && dadaWebView!!.getScrollY() > 0
            }
        })
    }

    private fun initWebView() {
        dadaWebView = DadaWebview(this)
        SensorsDataHelper.initWebViewTrack(dadaWebView!!)
        dadaWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        dadaWebView?.setOverScrollMode(View.OVER_SCROLL_NEVER)
        dadaWebView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // A single bridge instance, with this activity as its delegate, is exposed under both
        // "Android" and "DadaApp", so page scripts can use either name.
        val jsBridgeImpl = JsBridgeImpl()
        jsBridgeImpl.delegate = this

        val hashMap = HashMap<String, Any>()
        hashMap.put("Android", jsBridgeImpl)
        hashMap.put("DadaApp", jsBridgeImpl)

        dadaWebView?.addJsBridges(hashMap)

        // The user agent is only replaced when both the current and the generated strings are
        // non-null.
        dadaWebView?.settings?.let {
            it.userAgentString?.let { u ->
                UserAgentUtil.generateUserAgent(u)?.let { userAge ->
                    dadaWebView?.setUserAgentString(userAge)
                }
            }
        }
    }

    private fun initListener() {
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                reload()
            }
        })
        dadaWebView?.let { webview ->
            webview.addUrlInterceptor(PageTitleInterceptor {
                if (TextUtils.isEmpty(titleValue)) {
                    title(it)
                }
            })
            webview.addUrlInterceptor(ProgressBarInterceptor(progressBar))
            webview.addUrlInterceptor(RefreshStateInterceptorImpl(findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh)))
            // "tel:" links go to the dialer, everything else stays in the web view
            webview.addRequestInterceptor(UrlOverrideInterceptor {
                if (it.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                    startActivity(intent)
                } else {
                    webview.loadUrl(it)
                }
            })
            // Clears the previous page's share config and removes the share item from the menu.
            webview.addUrlInterceptor(ShareResetInterceptor {
                shareConfig = null
                invalidateOptionsMenu()
            })
            errorStateInterceptorImpl = ErrorStateInterceptorImpl(findViewById<ViewStub>(R.id.webViewErrorViewStub))
            errorStateInterceptorImpl?.let {
                webview.addUrlInterceptor(it)
            }
            webview.addUrlInterceptor(LoadingStateInterceptorImpl(findViewById<FrameLayout>(R.id.swipeChild)))
        }

        // Receives file-chooser results from onActivityResult and gets the first chance to handle
        // back presses.
        mediaDelegate = MediaDelegateImpl(this, dadaWebView)
        mediaDelegate?.let {
            dadaWebView?.setMediaDelegate(it)
        }
    }

    /**
     * The menu is rebuilt from scratch each time. Ids 1 (share) and 2 (play) must match the cases
     * in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        if (shareConfig != null)
            menu.add(Menu.NONE, 1, 0, R.string.dada_share)
                    .setIcon(R.mipmap.share_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        if (isShowRightMenu)
            menu.add(Menu.NONE, 2, 0, R.string.dada_play_menu)
                    .setIcon(R.mipmap.play_button_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            1 -> {
                // The local copy allows a smart cast to non-null even though the field can change.
                val shareConfig = shareConfig
                if (shareConfig != null) {
                    JsBridgeHelper.simpleShareToPlatform(this, shareConfig)
                    sendGaEvent(shareConfig.category, shareConfig.label)
                }
            }
            2 -> {
                onDropItemClick()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    open fun onDropItemClick() {

    }

    /**
     * The analytics event is sent only when both category and label are present.
     */
    private fun sendGaEvent(category: String?, label: String?) {
        category ?: return
        label ?: return
        TrackHelper.sendGaEvent(category, "分享", label)
    }

    /**
     * A null URL does nothing. A non-network URL, such as file: or about:, stops the refresh
     * spinner and shows the error view instead of loading.
     */
    fun loadUrl(url: String?) {
        url ?: return
        if (URLUtil.isNetworkUrl(url)) {
            val param = LinkedHashMap<String, String>()
            val userInfo = AccountManagerImpl.getAccountUserInfo()
            // The session token goes only to the app's own web domain.
            if (userInfo != null && url.startsWith(AppConstant.MAIN_DOMAIN)) {
                param["authorization"] = userInfo.token ?: ""
                param["Cache-Control"] = "max-age=0"
            }
            dadaWebView?.loadUrl(url, param)

        } else {
            findViewById<DadaSwipeRefreshLayout>(R.id.webViewRefresh).isRefreshing = false
            errorStateInterceptorImpl?.visibilityErrorView(View.VISIBLE, dadaWebView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 4387 reloads the page only when the result has refresh=true. Every other
        // request code goes to the media delegate as a file-chooser result.
        when (requestCode) {
            4387 -> {
                if (data?.getBooleanExtra("refresh", false) == true) {
                    reload()
                }
            }
            else -> {
                mediaDelegate?.onActivityChooseFileResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dadaWebView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        dadaWebView?.onPause()
    }

    /**
     * The web view is removed from its parent before it is destroyed. removeAllViews also removes
     * the progress bar that shares the parent. Exceptions are caught and printed so teardown
     * finishes.
     */
    override fun onDestroy() {
        super.onDestroy()
        EvaluateHelper.releaseEngines()
        ScreenStateRegistry.unregister(stateEvent)

        try {
            dadaWebView?.let {
                val parent = it.parent
                if (parent is ViewGroup) {
                    parent.removeAllViews()
                }
                it.destroy()
                it.visibility = View.GONE
            }
            dadaWebView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // The media delegate may consume the back press first.
        if (mediaDelegate?.onBackPressed() == true)
            return

        val webview = dadaWebView

        // At the start URL or on about:blank the activity closes. Otherwise the web view goes back
        // in its history if it can, and closes the activity if it cannot.
        if (webview?.url == url || webview?.url == "about:blank") {
            super.onBackPressed()
        } else if (webview != null && webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object
}
