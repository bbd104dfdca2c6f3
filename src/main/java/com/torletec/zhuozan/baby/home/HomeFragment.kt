/*
 * Builds the home tab from a list of modules that the presenter delivers, first from local storage
 * and then from the network. Each showHomePage call clears the content container and then adds one
 * BlockLayout per known module type, in list order. Each block's taps go through handleAction and
 * a tracking event. Login, logout and refresh broadcasts are turned into string keys that
 * loginStateChangedEvent handles. The fields visible and cachedData decide when the chain of
 * guide, advertisement and purchase guide starts. onViewCreated must set guideViewProxy and
 * register the receiver before showHomePage or onDestroyView run.
 */
package com.torletec.zhuozan.baby.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.OverScroller
import com.torletec.zhuozan.baby.BaseFragment
import com.torletec.zhuozan.baby.OnLoginStateChangedEvent
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ui.DraggableButton
import com.torletec.zhuozan.baby.home.model.BannerAd
import com.torletec.zhuozan.baby.home.model.MainPageModule
import com.torletec.zhuozan.baby.home.model.Pendant
import com.torletec.zhuozan.baby.home.model.PurchaseResult
import com.torletec.zhuozan.baby.home.widget.BannerViewLayout
import com.torletec.zhuozan.baby.home.widget.BlockLayout
import com.torletec.zhuozan.baby.home.widget.ClassViewLayout
import com.torletec.zhuozan.baby.home.widget.HorizontalPatternLayout
import com.torletec.zhuozan.baby.home.widget.ScrollHorizontalLayout
import com.torletec.zhuozan.baby.home.widget.VerticalPatternLayout
import com.torletec.zhuozan.baby.home.widget.VideoLayout
import com.torletec.zhuozan.baby.main.AdvertisementHandler
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.main.widget.guide.GuideCallback
import com.torletec.zhuozan.baby.mycoin.CoinActivity
import com.torletec.zhuozan.baby.navigation.navigateToH5
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.router.ActionHelper
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.widgets.LoadingView
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), HomeContract.View {

    // Handles one string key per case. "refresh" reloads only the modules. "login" refreshes the
    // header and reloads modules, purchase result and red dot. "logout" puts the header back to
    // its logged-out look and reloads modules. "syncBabyInfo" refreshes only the header. Any other
    // key does nothing. LocalReceiver is the caller in this class that builds these keys from
    // broadcasts.
    override var loginStateChangedEvent: OnLoginStateChangedEvent? = { state: String ->
        when (state) {
            "refresh" -> {
                presenter.requestMainPageData()
            }
            "login" -> {
                DadaEventHelper.post("attachMetaDataToCrash")
                setupBabyInfoViews()
                presenter.requestMainPageData()
                // An empty course is passed here, while the request_purchase_result broadcast
                // passes the course taken from its intent.
                presenter.requestPurchaseResult("")
                presenter.requestRedDotStatus()
            }
            "logout" -> {
                DadaEventHelper.post("hideMissionDot")
                homeBabyName?.text = getString(R.string.unlogin_desc)
                coinView.visibility = View.GONE
                // Resets the count to 0 as well as hiding the view, so the previous account's
                // coins are not kept in coinView.
                coinView.content = 0
                // The default head is used both as the image and as its placeholder, with the same
                // round, bordered look that setupBabyInfoViews uses for real avatars.
                val imageOption = ImageOptions.Builder()
                        .placeholder(R.mipmap.default_head)
                        .circleCrop(true)
                        .border(true)
                        .build()
                ImageLoader.load(R.mipmap.default_head, homeBabyHeader, imageOption)
                presenter.requestMainPageData()
            }
            "syncBabyInfo" -> {
                setupBabyInfoViews()
            }
        }
    }

    companion object {
        private val TAG: String = HomeFragment::class.java.simpleName
    }

    // Set by initReceiver at the end of onViewCreated and unregistered in onDestroyView.
    // onDestroyView therefore needs onViewCreated to have reached initReceiver, or reading this
    // lateinit throws.
    private lateinit var localReceiver: LocalReceiver

    // Built with this fragment as its view when the fragment is constructed. onDestroyView calls
    // presenter.onDestroy before the views go away.
    private val presenter: HomeContract.Presenter = HomePresenter(this)

    // Bound to the looper of the thread that creates the fragment. showAdvertisementDialog is
    // posted through it so it runs after the current callback, for example after showHomePage has
    // added every block.
    private val handler = Handler()

    // Chosen in onViewCreated from the guide-shown preference. refreshViews, addGuide and
    // showAdvertisementDialog all read it, so it must be set before any module data arrives.
    private lateinit var guideViewProxy: GuideViewState
    // Created on first use by setLoadingIndicator and reused afterwards.
    private var loadingView: LoadingView? = null

    // Lazy, so attachedActivity is only read when the preference is first used, after the fragment
    // is attached.
    private val propertyPreference: PropertyPreference by lazy { PropertyPreference(attachedActivity) }
    // Holds the subscription of the guide/advertisement chain, which is disposed in onDestroyView.
    // Each new chain replaces the reference.
    var disposable: Disposable? = null
    // True when the last showHomePage came from cache. setUserVisibleHint starts the dialog chain
    // only when this is false, so cached content alone never triggers it.
    private var cachedData = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity != null) {
            // Records in the preference that the main page was created, but only when the fragment
            // has an activity.
            propertyPreference.setMainPageHashBeenCreated()
        }
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds top padding equal to the status bar height so the refreshable content starts below
        // the status bar.
        swipeView.setPadding(0, StatusBarHelper.getStatusBarHeight(attachedActivity), 0,0 )

        guideViewProxy =  if(propertyPreference.getMainPageGuideHasShown())  {
            SkipGuideView(attachedActivity, guideCallback)
        } else {
            ShowGuideView(attachedActivity, guideCallback)
        }

        // Asks for the stored page before the network page, then for the "home" pendant and the
        // general purchase result.
        presenter.getLocalMainPage()
        presenter.requestMainPageData()
        presenter.requestPendant("home")
        presenter.requestPurchaseResult("")

        // Pull-to-refresh reloads modules, purchase result and red dot, but does not request the
        // pendant again.
        swipeView.setOnRefreshListener (object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.requestMainPageData()
                presenter.requestPurchaseResult("")
                presenter.requestRedDotStatus()
            }
        })
        // Runs on every view creation, so the click listeners are set even when no account info
        // exists.
        setupBabyInfoViews()
        initReceiver()
    }

    // Adds the pendant only for page "home" and while it has not expired. expireTime is in seconds
    // and is multiplied to milliseconds for the comparison: expireTime 100 becomes 100000 ms. Each
    // call adds a new button to rootLayout.
    override fun showHomePendant(pendant: Pendant) {
        if (pendant.page == "home" && pendant.expireTime * 1000L > System.currentTimeMillis()) {
            val pendantButton: DraggableButton = DraggableButton(context!!)
            pendantButton.setImages(pendant.imageUrl, pendant.pressedImageUrl)
            pendantButton.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            pendantButton.setOnClickListener {
                handleAction(pendant.action)
                // The tracking label is the targetUrl when it is non-empty, otherwise the action
                // type, or "" when that is null too.
                var label = if (TextUtils.isEmpty(pendant.action.targetUrl)) {
                    pendant.action.type ?: ""
                } else {
                    pendant.action.targetUrl!!
                }
                TrackHelper.sendGaEvent("广告位", "闪屏", label)
            }
            // Closing removes only this button from rootLayout; nothing is stored, so a later
            // showHomePendant call can add it again.
            pendantButton.setOnCloseListener {
                rootLayout.removeView(pendantButton)
            }
            rootLayout.addView(pendantButton)
        }
    }

    override fun onDestroyView() {
        presenter.onDestroy()
        // The same LocalBroadcastManager instance that registerReceiver used, taken from the host
        // activity.
        val broadcastManager = LocalBroadcastManager.getInstance(activity as Activity)
        broadcastManager.unregisterReceiver(localReceiver)
        // Disposes the dialog chain only if it is still active, so a chain that already completed
        // is left alone.
        disposable?.also {
            if(!it.isDisposed) {
                it.dispose()
            }
        }
        super.onDestroyView()
    }

    private fun initReceiver() {
        localReceiver =  LocalReceiver()
        localReceiver.registerReceiver()
    }

    // Fills name, avatar and coin count only when account info exists; otherwise the views keep
    // their current contents. A non-empty token counts as logged in: header taps then post "my"
    // and coin taps open CoinActivity. Without a token, either tap starts the login check.
    private fun setupBabyInfoViews() {
        AccountManagerImpl.getAccountUserInfo()?.also {
            homeBabyName?.apply {
                val babyName:String? = it.name
                // A null name falls back to the logged-out text, even when account info exists.
                this.text= babyName ?: getString(R.string.unlogin_desc)
            }

            val imageOption = ImageOptions.Builder()
                    .placeholder(R.mipmap.default_head)
                    .circleCrop(true)
                    .border(true)
                    .build()
            ImageLoader.load(it.headUrl, homeBabyHeader, imageOption)
            coinView.visibility = View.VISIBLE
            // A null coin count is shown as 0.
            coinView.content = it.coinNum ?: 0
        }
        homeBabyHeader.setOnClickListener({
            if (AccountManagerImpl.getToken().isNotEmpty()) {
                DadaEventHelper.post("my")
            } else {
                activity?.also {
                    LoginChecker().checkLogin(it)
                            .subscribe { }
                }
            }
        })
        coinViewLayout.setOnClickListener({
            if (AccountManagerImpl.getToken().isNotEmpty()) {
                // Request code 0 is the one onActivityResult checks to read the updated coin
                // count.
                startActivityForResult(Intent(attachedActivity, CoinActivity::class.java), 0)
            } else {
                activity?.also {
                    LoginChecker().checkLogin(it)
                            .subscribe { }
                }
            }
        })
        petRoomImageView.setOnClickListener {
            toPetH5()
        }
    }

    // Int.MIN_VALUE marks a missing BUNDLE_COIN extra, so the count changes only when CoinActivity
    // returns one. A returned 0 is still shown, because only MIN_VALUE is skipped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 查询我的金币数量
        if(requestCode==0 && resultCode== Activity.RESULT_OK){
            if(data!=null){
                val extras = data.extras
                extras?.run {
                    val coin = getInt("BUNDLE_COIN", Int.MIN_VALUE)
                    if (coin != Int.MIN_VALUE) {
                        this@HomeFragment.coinView.content = coin
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun toPetH5(){
        // checkLogin emits a Boolean, and the pet room page opens only when it is true.
        LoginChecker().checkLogin(attachedActivity)
                .subscribe { it ->
                    if(it) {
                        attachedActivity.navigateToH5(AppConstant.PET_ROOM_URL, null, null,false, true )
                    }
                }
    }

    // Lets the guide views control the scroll view: scroll to a module, block touches while the
    // guide is shown, unblock and return to the top, or stop a fling.
    private val guideCallback = object : GuideCallback {

        override fun onScrollTo(position : Int) {
            home_scroll_view.scrollTo(0, position)
        }

        override fun onScrollLock() {
            // A listener that returns true consumes every touch, so the user cannot scroll until
            // onScrollReset removes it.
            home_scroll_view.setOnTouchListener { _, _ -> true }
        }

        override fun onScrollReset() {
            home_scroll_view.setOnTouchListener(null)
            home_scroll_view.scrollTo(0, 0)
        }

        override fun onAbortAnimation() {
            abortAnimation()
        }
    }

    // The header is hidden when the title is empty. Title and subtitle are never set here, unlike
    // the other block builders. A tap runs the action first, then sends the item's class label
    // when it has one.
    private fun setupClassView(mainPageModule: MainPageModule){
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        }
        val classViewLayout = ClassViewLayout(context!!)
        classViewLayout.setupData(mainPageModule.items) { index: Int, action: Action ->
            handleAction(action)
            mainPageModule.items[index].classGaLabel?.run {
                sendClassGaEvent(this)
            }
        }
        blockLayout.addView(classViewLayout)
        homeContentView.addView(blockLayout)
        // A non-null moduleId registers this block as a guide target under that id.
        mainPageModule.moduleId?.run {
            addGuide(this, blockLayout)
        }
    }

    private fun sendClassGaEvent(mainGaLabel: String) {
        TrackHelper.sendGaEvent("首页课程", "首页进入课程", mainGaLabel)
    }

    // Used for "cardHori". The header is always hidden and no guide target is added. A tap sends
    // the class label before it runs the action.
    private fun setupPearsonView(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        blockLayout.hideHeaderView(true)

        val scrollView = ScrollHorizontalLayout(context!!)
        scrollView.setupData(mainPageModule.items, mainPageModule.type) { index: Int, action: Action ->
            mainPageModule.items[index].classGaLabel?.run {
                sendClassGaEvent(this)
            }
            handleAction(action)
        }
        blockLayout.addView(scrollView)
        homeContentView.addView(blockLayout)

    }

    // Used for both "scrollBig" and "recommend". When the title is non-empty the subtitle must be
    // non-null too, because it is read with !!. The "more" link is shown only when moreAction
    // exists.
    private fun setupScrollLargePattern(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        } else {
            blockLayout.title = mainPageModule.title!!
            blockLayout.subtitle = mainPageModule.subtitle!!
            mainPageModule.moreAction?.also {
                blockLayout.onMoreViewClicked {
                    // Passes the captured non-null moreAction. The other builders read
                    // mainPageModule.moreAction again inside the click.
                    handleAction(it)
                    sendGaEvent(mainPageModule.title!!, "更多")
                }
            }
        }
        val scrollView = ScrollHorizontalLayout(context!!)
        scrollView.setupData(mainPageModule.items, mainPageModule.type) { pos: Int, action: Action ->
            handleAction(action)
            // The item tap event reads the module title and the item name with !!, so both must be
            // non-null for the tap to finish.
            sendGaEvent(mainPageModule.title!!, mainPageModule.items[pos].name!!)
        }
        blockLayout.addView(scrollView)
        homeContentView.addView(blockLayout)
        mainPageModule.moduleId?.run {
            addGuide(this, blockLayout)
        }
    }

    // Uses the same header and "more" logic as setupScrollLargePattern, but lays the items out
    // with HorizontalPatternLayout.
    private fun setupHorizontalPattern(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        } else {
            blockLayout.title = mainPageModule.title!!
            blockLayout.subtitle = mainPageModule.subtitle!!
            mainPageModule.moreAction?.also {
                blockLayout.onMoreViewClicked {
                    handleAction(mainPageModule.moreAction)
                    sendGaEvent(mainPageModule.title!!, "更多")
                }
            }
        }
        val horizontalPatternLayout = HorizontalPatternLayout(context!!)
        horizontalPatternLayout.setupData(mainPageModule.items) { pos: Int, action: Action ->
            handleAction(action)
            sendGaEvent(mainPageModule.title!!, mainPageModule.items[pos].name!!)
        }
        blockLayout.addView(horizontalPatternLayout)
        homeContentView.addView(blockLayout)
        mainPageModule.moduleId?.run {
            addGuide(this, blockLayout)
        }
    }

    // Uses the same header and "more" logic, but lays the items out as picture books with
    // VerticalPatternLayout.
    private fun setupVerticalPattern(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        } else {
            blockLayout.title = mainPageModule.title!!
            blockLayout.subtitle = mainPageModule.subtitle!!
            mainPageModule.moreAction?.also {
                blockLayout.onMoreViewClicked {
                    handleAction(mainPageModule.moreAction)
                    sendGaEvent(mainPageModule.title!!, "更多")
                }
            }
        }
        val verticalPatternLayout = VerticalPatternLayout(context!!)
        verticalPatternLayout.setupPictureBooks(mainPageModule.items) { pos: Int, action: Action ->
            handleAction(action)
            sendGaEvent(mainPageModule.title!!, mainPageModule.items[pos].name!!)
        }
        blockLayout.addView(verticalPatternLayout)
        homeContentView.addView(blockLayout)
        mainPageModule.moduleId?.run {
            addGuide(this, blockLayout)
        }
    }

    // Turns each item into a BannerAd of image and action. The "more" click sends no tracking
    // event, and no guide target is added.
    private fun setupBanner(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        } else {
            blockLayout.title = mainPageModule.title!!
            blockLayout.subtitle = mainPageModule.subtitle!!
            mainPageModule.moreAction?.also {
                blockLayout.onMoreViewClicked {
                    handleAction(mainPageModule.moreAction)
                }
            }
        }

        val bannerViewLayout = BannerViewLayout(this.context!!)
        var bannerList = mutableListOf<BannerAd>()
        for(item in mainPageModule.items){
            bannerList.add(BannerAd(item.imageUrl, item.action))
        }
        bannerViewLayout.setupBannerView(bannerList) { _: Int, action: Action ->
            handleAction(action)
            // targetUrl and api are tracked separately, so an action with both non-empty sends two
            // banner events.
            action.targetUrl?.run {
                if(!TextUtils.isEmpty(this)){
                    TrackHelper.sendGaEvent("广告位", "banner", this)
                }
            }
            action.api?.run {
                if(!TextUtils.isEmpty(this)){
                    TrackHelper.sendGaEvent("广告位", "banner", this)
                }
            }
        }
        blockLayout.addView(bannerViewLayout)
        homeContentView.addView(blockLayout)
    }

    // No "more" link is set here. A tap on an action titled "敬请期待" only shows a toast with that
    // text. Any other tap sends its gaLabel as both module and tab, then runs the action.
    private fun setupScrollSmallPattern(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        } else {
            blockLayout.title = mainPageModule.title!!
            blockLayout.subtitle = mainPageModule.subtitle!!
        }

        val scrollView = ScrollHorizontalLayout(context!!)
        scrollView.setupData(mainPageModule.items, mainPageModule.type) { pos: Int, action: Action ->
            if ("敬请期待" == action.title) {
                ToastHelper.toast("敬请期待")
            } else {
                mainPageModule.items[pos].gaLabel?.apply {
                    sendGaEvent(this, this)
                }
                handleAction(action)
            }
        }
        blockLayout.addView(scrollView)
        homeContentView.addView(blockLayout)
        mainPageModule.moduleId?.run {
            addGuide(this, blockLayout)
        }
    }

    // Holds the most recently built VideoLayout, so with several video modules only the last one
    // is paused and resumed.
    private var videoBlock : VideoLayout? = null

    private fun setupVideo(mainPageModule: MainPageModule) {
        val blockLayout =  BlockLayout(context!!)
        blockLayout.visibility = View.VISIBLE
        if(TextUtils.isEmpty(mainPageModule.title)){
            blockLayout.hideHeaderView(true)
        } else {
            blockLayout.title = mainPageModule.title!!
            blockLayout.subtitle = mainPageModule.subtitle!!
            mainPageModule.moreAction?.also {
                blockLayout.onMoreViewClicked {
                    handleAction(mainPageModule.moreAction)
                    sendGaEvent(mainPageModule.title!!, "更多")
                }
            }
        }

        // These params are used when the video block is added to homeContentView: full width,
        // centered horizontally.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        val videoLayout = VideoLayout(context!!)
        videoBlock = videoLayout
        videoLayout.setActivity(activity)

        videoLayout.setupVideo(mainPageModule.items)
        videoLayout.setOnStartVideoCallback {
            // The play event uses the module title, or "" when the title is null.
            TrackHelper.sendGaEvent("首页视频", "首页播放视频", mainPageModule.title ?: "")
        }

        blockLayout.addView(videoLayout)
        homeContentView.addView(blockLayout, params)
        mainPageModule.moduleId?.run {
            addGuide(this, blockLayout)
        }
    }

    // Every event sent this way uses the category "首页", with the module and tab names as action
    // and label.
    private fun sendGaEvent(moduleName: String, tabName: String) {
        TrackHelper.sendGaEvent("首页", moduleName, tabName)
    }

    override fun stopRefreshing() {
        if (swipeView.isRefreshing) {
            swipeView.isRefreshing = false
        }
    }

    // A null action is ignored. Otherwise ActionHelper starts it with the current activity, which
    // may be null.
    private fun handleAction(action: Action?) {
        action?.run {
            ActionHelper().setAction(this)
                    .start(activity)
        }
    }

    private fun addDivider() {
        // Inflated with homeContentView as parent but not attached, so the divider gets that
        // container's layout params before addView.
        val dividerView = LayoutInflater.from(context!!).inflate(R.layout.layout_home_divider, homeContentView, false)
        homeContentView.addView(dividerView)
    }

    override fun showHomePage(mainPageModuleList: List<MainPageModule>?, fromCache: Boolean) {
        // Stored before the empty check, so an empty cached list still changes whether the
        // visibility hint may start the dialog chain. A null or empty list leaves the current
        // blocks on screen.
        cachedData = fromCache
        if(mainPageModuleList.isNullOrEmpty()){
            return
        }
        refreshViews()
        // The dialog chain starts here only for network data while the tab is visible. Posting it
        // lets the blocks and guide targets below be added first.
        if(activity != null && !fromCache && visible) {
            Log.e(TAG, "showHomePage showAdvertisementDialog")
            handler.post{
                showAdvertisementDialog()
            }
        }
        var iterator = mainPageModuleList.listIterator()
        while (iterator.hasNext()) {
            var mainPageModule = iterator.next()
            // The divider is added before the type check, so a module with an unknown type still
            // leaves its divider.
            if(mainPageModule.showDivider){
                addDivider()
            }
            // Types not listed here build nothing.
            when (mainPageModule.type) {
                "scrollBig" -> {
                    setupScrollLargePattern(mainPageModule)
                }
                "cardHori" -> {
                        setupPearsonView(mainPageModule)
                }
                "horizontal" -> {
                    setupHorizontalPattern(mainPageModule)
                }
                "vertical" -> {
                    setupVerticalPattern(mainPageModule)
                }
                "banner" -> {
                    setupBanner(mainPageModule)
                }
                "scrollSmall" -> {
                    setupScrollSmallPattern(mainPageModule)
                }
                "video" -> {
                    setupVideo(mainPageModule)
                }
                "class" -> {
                    setupClassView(mainPageModule)
                }
                "recommend" -> {
                    setupScrollLargePattern(mainPageModule)
                }
            }
        }
        // The tab guide target is added after all module targets.
        addGuide("tab", rootLayout)
    }

    private fun showAdvertisementDialog() {
        if(activity == null){
            return
        }

        // The three observables are created right away, but concat subscribes to each one only
        // after the one before it completes.
        val advertisementObservable : Observable<String> = AdvertisementHandler.showAdvertDialog(activity!!.supportFragmentManager)
        val guideObservable : Observable<String> = guideViewProxy.showGuideView()
        val purchaseGuideObservable : Observable<String> = guideViewProxy.showPurchaseGuideView()

        // Guide first, then the advertisement, then the purchase guide
        Observable.concat(guideObservable, advertisementObservable, purchaseGuideObservable)
                .doOnNext {
                    // When an item arrives while this tab is hidden, the host is switched to tab
                    // 0. This needs the host to be a MainActivity.
                    if (!visible) {
                        (attachedActivity as MainActivity).setCurrentTab(0)
                    }
                }.subscribe(object : Observer<String> {

            override fun onSubscribe(d: Disposable) {
                Log.e(TAG, "subscribe onSubscribe.")
                disposable = d
            }

            override fun onNext(it: String) {
                Log.e(TAG, "subscribe it:$it.")
                // "purchaseClick" from any source in the chain opens the pet room page.
                if (it == "purchaseClick"){
                    toPetH5()
                }
            }

            // An error ends the chain with no message, so the sources after it are not shown.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
                Log.e(TAG, "subscribe onComplete.")
            }
        })
    }

    // Clears the guide targets and all module views, so a rebuild does not keep targets for blocks
    // that were removed.
    private fun refreshViews() {
        guideViewProxy.clearAllGuideData()
        homeContentView.removeAllViews()
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The full-screen loader is shown only when the pull-to-refresh spinner is not already
        // running. It is detached from any old parent before being added, because a view can have
        // only one parent.
        if (active && !swipeView.isRefreshing) {
            if (loadingView == null) {
                loadingView = LoadingView(attachedActivity)
                loadingView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            (loadingView?.parent as? ViewGroup)?.removeView(loadingView)
            rootLayout.addView(loadingView)
        } else {
            rootLayout.removeView(loadingView)
        }
    }

    override fun showErrorMessage(message: String) {
        // Errors are only logged here; nothing is shown to the user.
        Log.e("Home", "error:$message")
    }

    // Stops a running fling of the scroll view through its private scroller
    private fun abortAnimation() {
        // getDeclaredField throws NoSuchFieldException rather than returning null, so the field
        // name must match the NestedScrollView class in use. The fling is aborted only when the
        // scroller has not finished.
        NestedScrollView::class.java.getDeclaredField("mScroller")
                ?.apply{
                    isAccessible = true
                }?.run {
                    (this.get(home_scroll_view) as OverScroller?)?.also {
                        if (!it.isFinished) {
                            AppLogger.verbose(TAG, "it.abortAnimation();");
                            it.abortAnimation()
                        }else{
                            AppLogger.verbose(TAG, "！it.abortAnimation();");
                        }
                    }
                }
    }

    private fun addGuide(moduleId: String, view: View) {
        guideViewProxy.addGuideView(moduleId, view)
    }

    // Starts the dialog chain only when the tab becomes visible after network data has been shown.
    // For example, with cached data on screen, cachedData is true and the chain waits for the
    // network showHomePage call. The video is paused or resumed before the isAdded check, but the
    // status bar is changed only after it.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            TrackHelper.sendGaScreenView("导航栏：首页")
        }

        visible = isVisibleToUser
        Log.e(TAG, "homeFragment setUserVisibleHint visible:" + visible)
        if(activity != null && !cachedData && visible) {
            Log.e(TAG, "setUserVisibleHint showAdvertisementDialog")
            handler.post{
                showAdvertisementDialog()
            }
        }

        handleVideoLayoutPauseOrResume(!isVisibleToUser)

        if(!isAdded){
            return
        }

        if(visible){
            StatusBarHelper.setLightStatusBar(attachedActivity, true)
        } else {
            StatusBarHelper.setLightStatusBar(attachedActivity, false)
        }

    }

    private fun handleVideoLayoutPauseOrResume(pause: Boolean) {
        videoBlock?.run {
            if (pause) {
                pausePlay()
            } else {
                if (shouldResumePlay) {
                    resumePlay()
                }
            }
        }
    }

    // Written only by setUserVisibleHint. showHomePage, the dialog chain and onAttach read it.
    var visible = false

    // The visibility hint can arrive before attach, so the status bar style is applied again here
    // from the stored visible flag.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(visible){
            StatusBarHelper.setLightStatusBar(attachedActivity, true)
        } else {
            StatusBarHelper.setLightStatusBar(attachedActivity, false)
        }
    }

    override fun onPause() {
        super.onPause()
        handleVideoLayoutPauseOrResume(true)
    }

    // Resumes playback on resume when shouldResumePlay is set, whether or not the tab is visible.
    override fun onResume() {
        super.onResume()
        handleVideoLayoutPauseOrResume(false)
    }

    // Shows the dialog only for a non-null result marked available. A null button text becomes "",
    // and the dialog's button opens the pet room page.
    override fun showPurchaseDialog(purchaseResult: PurchaseResult?) {
        purchaseResult?.let {
            var pr = if(it.isAvailable) it else null
            pr?.let {
                DialogHelper.showPurchaseDialog(attachedActivity as FragmentActivity,
                        it.price,
                        it.title,
                        it.buttonText ?: "",
                        it.message,
                        { toPetH5() })
            }
        }
    }

    // Same checks and fallbacks as showPurchaseDialog, but shows the Iel variant of the dialog.
    override fun showIelPurchaseDialog(purchaseResult: PurchaseResult?) {
        purchaseResult?.let {
            var pr = if(it.isAvailable) it else null
            pr?.let {
                DialogHelper.showIelPurchaseDialog(attachedActivity as FragmentActivity,
                        it.price,
                        it.title,
                        it.buttonText ?: "",
                        it.message,
                        { toPetH5() })
            }
        }
    }
    override fun showMissionDot() {
        DadaEventHelper.post("showMissionDot")
    }

    override fun dismissMissionDot() {
        DadaEventHelper.post("hideMissionDot")
    }

    // Token invalidation does nothing in this view.
    override fun onTokenInvalid() {
    }

    // API errors do nothing in this view; showErrorMessage only logs.
    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    // Registered on LocalBroadcastManager, so it receives only in-process broadcasts sent through
    // that manager.
    private inner class LocalReceiver : BroadcastReceiver() {


        fun registerReceiver(){
            val intentFilter = IntentFilter()
            intentFilter.addAction("userinfo_sync_baby_info_action")
            intentFilter.addAction("refresh_main")
            intentFilter.addAction("user_in_out_login")
            intentFilter.addAction("request_purchase_result")
            intentFilter.addAction("hideMissionRefresh")
            val broadcastManager = LocalBroadcastManager.getInstance(activity as Activity)
            broadcastManager.registerReceiver(this, intentFilter)
        }

        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                "userinfo_sync_baby_info_action" -> {
                     loginStateChangedEvent?.invoke("syncBabyInfo")
                }
                "user_in_out_login" -> {
                    // A missing isLogOut extra counts as false, so the broadcast is treated as a
                    // login.
                    val isLogout = intent.getBooleanExtra("isLogOut", false)
                    loginStateChangedEvent?.invoke(if(isLogout) "logout" else "login")
                }
                "refresh_main" -> {
                     loginStateChangedEvent?.invoke("refresh")
                }
                "request_purchase_result" -> {
                    // A null or blank course is ignored, so an empty course only comes from the
                    // fragment's own calls.
                    intent.getStringExtra("course")?.run {
                        if(!isNullOrBlank()) {
                            presenter.requestPurchaseResult(this)
                        }
                    }
                }
                "hideMissionRefresh" -> {
                    // Only the red dot status is requested again; the modules are not reloaded.
                    presenter.requestRedDotStatus()
                }
            }
        }
    }
}
