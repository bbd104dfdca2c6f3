/*
 * Shows a level's units as ViewPager pages, with previous/next buttons, a unit info bar and a
 * purchase banner, and routes lesson and box taps through one of three inner state objects.
 * onCreate resolves the level id and asks the presenter to load the level and its units, and
 * results come back through the LoginContract.IelListView overrides. initUnitState then builds the
 * pager, jumps to the user's current unit and picks the state from the login token and buy status.
 * The click handlers share currentState, unitCount and the adapter, and only updateUnitInfoViews
 * swaps currentState. Completing a box plays a coin dialog, then an envelope that can open the
 * learning report.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.widgets.iel.pager.IelViewPagerAdapter
import com.torletec.zhuozan.baby.lesson.widgets.iel.pager.ItemClickEvents
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelBoxView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView
import com.torletec.zhuozan.baby.lesson.widgets.learnreport.EnvelopeView
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.business.animation.flashAnimation
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_iel_list.*

@Route(path = "/page/home/IELLessonMap")
class IelListActivity: BaseActivity(), LoginContract.IelListView {
    // ARouter.inject in onCreate fills this from the "levelId" string extra; @JvmField exposes a
    // plain field for the generated injector to assign.
    @Autowired(name = "levelId")
    @JvmField
    var intentLevelId: String? =null
    // Number of unit pages, set in initUnitState; it bounds getNextIndex and decides when the next
    // button hides.
    private var unitCount = 0
    // Tag of the last tapped lesson or box view, written by the adapter click callbacks.
    private var currentUnitId: String? = null

    // Becomes true in initUnitState, so onResume refreshes the level only after the first load has
    // built the pager.
    private var initialized = false
    private val presenter: LoginContract.IelListPresenter = LoginPresenter(this)
    // Holds the user's current unit id from IelUnitDataProvider, used to find the page to open.
    private var currentLevelId: String = ""
    // Stays 8 when the intent carries no level id in either int or string form.
    private var levelId: Int = 8

    private var adapter = IelViewPagerAdapter(this@IelListActivity)

    // Created on first use, so no dialog is built unless loading is shown.
    private val processDialog by lazy {
        DialogHelper.loadProgressDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        // inject has to run before the intentLevelId check below, or the string extra would be
        // ignored.
        ARouter.getInstance().inject(this)

        // Views are inflated before any presenter work starts, since the callbacks here touch
        // synthetic view properties.
        setContentView(R.layout.activity_iel_list)
        // The int extra is read first; if the extra is a string, getIntExtra yields the default 8
        // and the string form below takes over, e.g. "3" gives 3. A non-numeric string makes toInt
        // throw NumberFormatException.
        levelId = intent.getIntExtra("levelId", 8)
        if (!intentLevelId.isNullOrBlank()) {
            levelId = intentLevelId!!.toInt()
        }
        presenter.loadLevel(levelId)
        presenter.start()
        presenter.loadUnits(levelId)
        SoundPlayer.init()

        setupClickListeners()
    }
    private var currentState: IelUnitState = Unlogin()

    // Clamps to 0, so on the first page the previous button keeps the pager where it is.
    private fun getPreviousIndex(): Int {
        return if (viewPager.currentItem - 1 < 0) 0 else viewPager.currentItem - 1
    }

    // Clamps to the last page: with unitCount 5 and current item 4, it returns 4 rather than 5.
    private fun getNextIndex(): Int {
        return if (viewPager.currentItem + 1 > unitCount - 1) unitCount - 1 else viewPager.currentItem + 1
    }

    private fun setupClickListeners() {
        previousBtn.setOnClickListener {
            moveToPage(getPreviousIndex())
        }
        nextBtn.setOnClickListener {
            moveToPage(getNextIndex())
        }
        closeBtn.setOnClickListener {
            // The main screen is told to refresh on close, just as on back press.
            finish()
            DadaEventHelper.post("refresh_main")
        }
        unitInfoView.setOnClickListener { presenter.onUnitInfoClicked() }
    }

    override fun showLevelList(levels: MutableList<IelLevel>?) {
        levels?.apply { DialogHelper.showIelLevelListDialog(this@IelListActivity, levels) }
    }

    override fun onResume() {
        super.onResume()
        // The adapter's tracked click views are dropped on each resume.
        adapter.clearClickViews()
        if (initialized) {
            presenter.refreshLevel(levelId = levelId )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        SoundPlayer.release()
    }

    override fun updateUnitData() {
        adapter.notifyDataSetChanged()
    }

    override fun showLoadingDialog() {
        processDialog.show(supportFragmentManager)
    }

    override fun closeLoadingDialog() {
        processDialog.dismiss()
    }

    override fun onBackPressed() {
        DadaEventHelper.post("refresh_main")
        super.onBackPressed()
    }

    // When the envelope animation ends, a learning report the presenter already holds is shown; if
    // it has none, the unit state is reported with false instead.
    private fun showEnvelope() {
        val envelope = EnvelopeView(this@IelListActivity)
        envelope.endCallback = {
            presenter.getLearningReport()?.also { data ->  showLearningReport(data) } ?:presenter.reportUnitState(getCurrentUserUnitId(), false)
        }
        val soundUrl = "getLearningReport"
        SoundPlayer.play(soundUrl)
        envelope.attachToWindow()
    }

    // Runs once unit data is ready: marks the activity initialized, caches the current unit and
    // page count, builds the pager, moves to the current unit's page, plays that unit's sound and
    // applies the login or purchase state.
    override fun initUnitState() {

        initialized = true
        currentLevelId = IelUnitDataProvider.getCurrentUserUnitId()
        unitCount = IelUnitDataProvider.getSize()

        initViewPager()
        val unitIdIndexByUnitId = IelUnitDataProvider.getUnitIdIndexByUnitId(currentLevelId)
        updateNavigation(unitIdIndexByUnitId)
        // Sound keys are 1-based: index 2 plays "unit3".
        SoundPlayer.play("unit${unitIdIndexByUnitId + 1}")
        updateUnitInfoViews()
    }

    // Index 0 is already the pager's start page, so the info and previous button are set by hand;
    // any other index goes through moveToPage, whose page-selected callback updates them.
    private fun updateNavigation(index: Int) {
        if (index == 0) {
            updateUnitInfo(0)
            previousBtn.visibility = View.GONE
        } else {
            moveToPage(index)
        }
    }

    // An empty token means Unlogin; buy status 0 gives Nopurchase, 1 and 2 both give Started, and
    // any other status leaves the previous state in place before changeState applies it to the
    // views.
    private fun updateUnitInfoViews() {
        if (AccountManagerImpl.getToken().isEmpty()) {
            currentState = Unlogin()
        } else {
            when (IelUnitDataProvider.getBuyStatus()) {
                0 -> currentState = Nopurchase()
                1 -> currentState = Started()
                2 -> currentState = Started()
            }
        }
        currentState.changeState()
    }

    private fun initViewPager() {
        // Keeps IelUnitDataProvider.currentUnitIndex and the navigation buttons in step with the
        // visible page: the first page hides previous, the last hides next, and the others show
        // both.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) = Unit

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) = Unit

            override fun onPageSelected(position: Int) {
                IelUnitDataProvider.currentUnitIndex = position
                if (position == 0) {
                    previousBtn.visibility = View.GONE
                    nextBtn.visibility = View.VISIBLE
                } else if (position == unitCount - 1) {
                    nextBtn.visibility = View.GONE
                    previousBtn.visibility = View.VISIBLE
                } else {
                    previousBtn.visibility = View.VISIBLE
                    nextBtn.visibility = View.VISIBLE
                }
                updateUnitInfo(position)
            }
        })
        adapter.activity = this
        // Each tapped view's tag is taken as its unit id string; the tap itself is handled by
        // whichever state currentState holds at that moment.
        adapter.itemClickEvents = object : ItemClickEvents {

            override fun onLessonViewClicked(currentView: View) {
                currentUnitId = currentView.tag as String
                currentState.onLessonViewClicked(currentView as IelLessonView)
            }

            override fun onBoxViewClicked(currentView: View, boxState: BoxState) {
                currentUnitId = currentView.tag as String
                currentState.onBoxViewClicked(currentView as IelBoxView, boxState)
            }
        }
        // The adapter is attached after its activity and callbacks are set, so pages are created
        // with them in place.
        viewPager.adapter = adapter
    }

    private fun updateUnitInfo(position: Int) {
        unitTextView.text = IelUnitDataProvider.getLevelName()
        // Shows the finish count of the unit at position, followed by a fixed suffix.
        finishedTextView.text = "${IelUnitDataProvider.getUnitFinishCount(position)}人在学"
    }

    private fun getCurrentUserUnitId(): String {
        return adapter.currentUserUnitId()
    }

    // Null report data does nothing. Otherwise the unit is reported as picked, and the info bar
    // and box icon are hidden while the coin dialog animates from the icon's rect. Both come back
    // when the dialog ends, which then opens the envelope.
    override fun showPickBoxCompleteDialog(reportData: IelReportData?) {
        reportData?.apply {
            presenter.reportUnitState(getCurrentUserUnitId(), true)
            val boxView = adapter.currentBoxView()
            unitInfoView.visibility = View.INVISIBLE
            boxView?.apply { hideIcon() }
            val soundUrl = "gotAnyCoin"
            SoundPlayer.play(soundUrl)
            DialogHelper.showGotCoinDialog(this@IelListActivity,
                    gotCoinNum,
                    allCoinNum,
                    true,
                    boxView?.getIconRectF(),
                    true) {
                unitInfoView.visibility = View.VISIBLE
                boxView?.showIcon()
                showEnvelope()
            }
            // The refresh starts right away, without waiting for the dialog to close.
            presenter.refreshLevel(levelId)
        }
    }

    private fun moveToPage(index: Int) {
        // Animated scroll; onPageSelected fires when the item changes and updates the info and
        // buttons.
        viewPager.setCurrentItem(index, true)
    }

    override fun showLearningReportError() {
        ToastHelper.toast("打开学习报告失败!")
    }

    override fun showLearningReport(learningReportData: LearningReportRespData) {
        TrackHelper.sendGaEvent("新美语课-学习报告", "弹窗展示", "")
        val soundUrl = "openLearningReportEnvelope"
        SoundPlayer.play(soundUrl)
        DialogHelper.showLearningReportDialog(this@IelListActivity, learningReportData)
    }

    // Logged-out state: any lesson or box tap first asks for login, then reloads the level.
    inner class Unlogin : IelUnitState {
        /**
         * Shows the purchase banner; tapping it opens the buy URL in a full-screen web page when
         * the provider has one.
         */
        override fun changeState() {
            takeCourseLayout.visibility = View.VISIBLE
            takeCourseLayout.setOnClickListener {
                TrackHelper.sendGaEvent("新美语课", "购买课程", "地图页按钮")
                IelUnitDataProvider.getBuyUrl()?.let { this@IelListActivity.navigateToH5FullScreen(it) }
            }
            takeCourseStar.flashAnimation()
        }

        @SuppressLint("CheckResult")
        override fun onLessonViewClicked(view: IelLessonView) {
            // Each value the login check emits reloads the level; the returned subscription is not
            // kept.
            LoginChecker().checkLogin(this@IelListActivity)
                    .subscribe {
                        presenter.loadLevel(levelId)
                    }
        }

        @SuppressLint("CheckResult")
        override fun onBoxViewClicked(view: IelBoxView, boxState: BoxState) {
            LoginChecker().checkLogin(this@IelListActivity)
                    .subscribe { presenter.loadLevel(levelId) }
        }

    }

    // Logged in without purchase: the same banner as Unlogin, but lessons whose view allows a
    // click still open, and the rest lead to the buy page.
    inner class Nopurchase : IelUnitState {
        override fun changeState() {
            takeCourseLayout.visibility = View.VISIBLE
            takeCourseLayout.setOnClickListener {
                TrackHelper.sendGaEvent("新美语课", "购买课程", "地图页按钮")
                IelUnitDataProvider.getBuyUrl()?.let { this@IelListActivity.navigateToH5FullScreen(it) }
            }
            takeCourseStar.flashAnimation()
        }

        override fun onLessonViewClicked(view: IelLessonView) {
            if (view.shouldClick()) {
                view.doClick()
            } else {
                TrackHelper.sendGaEvent("新美语课", "购买课程", "地图页课程")
                IelUnitDataProvider.getBuyUrl()?.let { this@IelListActivity.navigateToH5FullScreen(it) }
            }
        }

        override fun onBoxViewClicked(view: IelBoxView, boxState: BoxState) {
            // Box taps reuse the banner's click handler, so they send the same event and open the
            // buy URL.
            takeCourseLayout.performClick()
        }
    }

    // Purchased (buy status 1 or 2): the banner is hidden and its animation stopped, and every
    // lesson tap opens the lesson.
    inner class Started : IelUnitState {
        override fun changeState() {
            takeCourseStar.clearAnimation()
            takeCourseLayout.visibility = View.GONE
        }

        override fun onLessonViewClicked(view: IelLessonView) {
            view.doClick()
        }

        override fun onBoxViewClicked(view: IelBoxView, boxState: BoxState) {
            // UNLOCKED selects the unit for the current page, LOCKED only plays a sound, and
            // COMPLETED reports the unit with false.
            when (boxState) {
                BoxState.UNLOCKED -> presenter.selectUnit(
                        IelUnitDataProvider.getCurrentUserUnitId(viewPager.currentItem))
                BoxState.LOCKED -> SoundPlayer.play("boxLock")
                BoxState.COMPLETED -> presenter.reportUnitState(getCurrentUserUnitId(), false)
            }
        }

    }

    // These view callbacks do nothing on this screen.
    override fun onTokenInvalid() = Unit

    override fun showErrorMessage(message: String) = Unit

    override fun showErrorMessageDialog(error: ApiResponseError) = Unit

    companion object {
        private val TAG = IelListActivity::class.java.simpleName
    }
}
