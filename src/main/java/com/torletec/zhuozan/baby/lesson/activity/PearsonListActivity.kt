/*
 * Shows the Pearson units as pages of a ViewPager, with previous/next buttons and a per-unit
 * header, and sends taps on lessons and reward boxes to a state object chosen from login and
 * purchase status. onCreate asks the presenter to load the units, and the presenter calls back
 * showUnits, which wires the adapter, picks the starting page and sets currentState. Each later
 * resume calls presenter.refresh, which ends in updateUnitData. Opening a box runs pickBox, then
 * showPickBoxCompleteDialog, then a refresh, and the learning report is requested when the coin
 * dialog's callback runs.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.PearsonStudyRank
import com.torletec.zhuozan.baby.lesson.model.provider.UnitDataProvider
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.widgets.pearson.pager.ItemClickEvents
import com.torletec.zhuozan.baby.lesson.widgets.pearson.pager.PearsonViewPagerAdapter
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonBoxView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonLessonView
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_pearson_list.*

/**
 * The Pearson unit map: one page per unit (String extra "unitId" picks the first one shown),
 * lessons that open their part list, and the reward box of each unit.
 */
@Route(path = "/page/home/pearsonMap")
class PearsonListActivity : BaseActivity(), PearsonListContract.View {

    // The presenter keeps this view until onDestroy, which disposes its pending requests so their
    // callbacks no longer reach this activity.
    private val presenter: PearsonListContract.Presenter = PearsonListPresenter(this)
    private val adapter = PearsonViewPagerAdapter(this)
    private val processDialog by lazy { DialogHelper.loadProgressDialog() }
    // Placeholder until showUnits picks the real state; the adapter's click events are only set
    // there, so taps cannot reach this instance first.
    private var currentState: PearsonUnitState = Unlogin()
    // Set true only in showUnits. onResume checks it so the resume that follows onCreate does not
    // send a refresh while loadUnits is still running.
    private var initialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pearson_list)
        SoundPlayer.init()
        // Moves one page with a smooth scroll; the button that would step past either end is
        // hidden by updateUnitInfo.
        previousBtn.setOnClickListener { viewPager.setCurrentItem(viewPager.currentItem - 1, true) }
        nextBtn.setOnClickListener { viewPager.setCurrentItem(viewPager.currentItem + 1, true) }
        closeBtn.setOnClickListener { onBackPressed() }
        // The presenter fetches the study rank, and showClockIn opens the clock-in screen with it.
        clockInBtn.setOnClickListener { presenter.requestStudyRank() }
        presenter.loadUnits()
    }

    override fun onResume() {
        super.onResume()
        adapter.clearClickViews()
        // Refreshes on every resume after the first load, for example on returning from a part
        // list, so finished lessons and box states update.
        if (initialized) {
            presenter.refresh()
        }
    }

    override fun onBackPressed() {
        // Posts "refresh_main" on every back press, including the close button, which routes
        // through here.
        DadaEventHelper.post("refresh_main")
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        SoundPlayer.release()
    }

    // Runs after every successful loadUnits, including the reload after a login from Unlogin, so
    // the state is recomputed then.
    override fun showUnits() {
        initialized = true
        adapter.setActivity(this)
        adapter.itemClickEvents = object : ItemClickEvents {
            override fun onLessonViewClicked(currentView: View) {
                // The adapter must report a PearsonLessonView here; any other view type throws
                // ClassCastException.
                currentState.onLessonViewClicked(currentView as PearsonLessonView)
            }

            override fun onBoxViewClicked(currentView: View, boxState: BoxState) {
                currentState.onBoxViewClicked(currentView as PearsonBoxView, boxState)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps the buttons and header in step when the user swipes.
            override fun onPageSelected(position: Int) = updateUnitInfo(position)
        })
        viewPager.adapter = adapter
        // A missing extra is passed on as an empty string.
        val index = UnitDataProvider.getUnitIdIndexByUnitId(intent.getStringExtra("unitId").orEmpty())
        viewPager.currentItem = index
        // Called directly because onPageSelected does not fire when the pager is already on that
        // page, as with index 0 on a new pager.
        updateUnitInfo(index)
        // Login is checked before purchase, so a logged-out user is Unlogin whatever the buy
        // status. Buy status 0 gives Nopurchase, and any other value gives Started.
        currentState = when {
            AccountManagerImpl.getToken().isEmpty() -> Unlogin()
            UnitDataProvider.getBuyStatus() == 0 -> Nopurchase()
            else -> Started()
        }
        // None of the three states does anything here.
        currentState.changeState()
    }

    private fun updateUnitInfo(position: Int) {
        // Positions at or past the loaded unit count leave the header unchanged.
        if (position >= UnitDataProvider.getSize()) return
        // With 5 units, page 0 hides previous and page 4 hides next; with a single unit both
        // buttons are hidden.
        previousBtn.visibility = if (position == 0) View.GONE else View.VISIBLE
        nextBtn.visibility = if (position == UnitDataProvider.getSize() - 1) View.GONE else View.VISIBLE
        unitTextView.text = UnitDataProvider.getUnitDescription(position)
        finishedTextView.text = "${UnitDataProvider.getUnitFinishCount(position)}人已完成"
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

    override fun showPickBoxCompleteDialog(report: IelReportData?) {
        // A null report skips the dialog and also the refresh below.
        report ?: return
        val boxView = adapter.currentBoxView()
        // boxView may be null, and the dialog then receives a null rect. The report is only
        // requested if the adapter has a current user unit id.
        DialogHelper.showGotCoinDialog(this, report.gotCoinNum, report.allCoinNum, true, boxView?.getIconRectF()) {
            adapter.currentUserUnitId()?.let { presenter.requestLearningReport(it) }
        }
        // Reloads the units while the dialog is still showing, so the map picks up the box's new
        // status.
        presenter.refresh()
    }

    override fun showLearningReport(learningReportData: LearningReportRespData) {
        SoundPlayer.play("openLearningReportEnvelope")
        DialogHelper.showPearsonLearningReportDialog(this, learningReportData)
    }

    override fun showLearningReportError() {
        ToastHelper.toast("打开学习报告失败!")
    }

    override fun showClockIn(studyRank: PearsonStudyRank) {
        startActivity(Intent(this, ClockInActivity::class.java).putExtra(ClockInActivity.BUNDLE_CLOCK_IN_DATA, studyRank))
    }

    // Errors are not shown here; the presenter toasts them itself.
    override fun onTokenInvalid() = Unit

    override fun showErrorMessage(message: String) = Unit

    override fun showErrorMessageDialog(error: ApiResponseError) = Unit

    // Logged out: a tap asks for login first, then the map reloads.
    inner class Unlogin : PearsonUnitState {
        override fun changeState() = Unit

        override fun onLessonViewClicked(view: PearsonLessonView) {
            // After a successful login the units are reloaded, and showUnits then replaces this
            // state.
            LoginChecker().checkLogin(this@PearsonListActivity).subscribe { presenter.loadUnits() }
        }

        override fun onBoxViewClicked(view: PearsonBoxView, boxState: BoxState) {
            LoginChecker().checkLogin(this@PearsonListActivity).subscribe { presenter.loadUnits() }
        }
    }

    // Not bought: lessons open as their states allow, the box leads to the buy page.
    inner class Nopurchase : PearsonUnitState {
        override fun changeState() = Unit

        override fun onLessonViewClicked(view: PearsonLessonView) = view.doClick()

        override fun onBoxViewClicked(view: PearsonBoxView, boxState: BoxState) {
            // An empty buy URL makes the tap do nothing.
            UnitDataProvider.getPearsonBuyUrl().takeIf { it.isNotEmpty() }?.let { navigateToH5FullScreen(it) }
        }
    }

    // Bought: lessons open, a ready box opens, an opened box shows the learning report.
    inner class Started : PearsonUnitState {
        override fun changeState() = Unit

        override fun onLessonViewClicked(view: PearsonLessonView) = view.doClick()

        override fun onBoxViewClicked(view: PearsonBoxView, boxState: BoxState) {
            when (boxState) {
                // The box view's tag must be a String. It is passed as the unit id to pickBox and
                // as the user unit id to requestLearningReport.
                BoxState.UNLOCKED -> presenter.pickBox(view.tag as String)
                BoxState.LOCKED -> SoundPlayer.play("boxLock")
                BoxState.COMPLETED -> presenter.requestLearningReport(view.tag as String)
            }
        }
    }
}
