/*
 * Shows lesson units as pages in a ViewPager and drives the reward flow around them. onCreate
 * picks the starting unit id and starts the presenter, which reports back through the View
 * callbacks below. showLessons wires the pager, the adapter and the box and item events once data
 * is ready. Opening a box plays an animation, shows a coin dialog, then an envelope that leads to
 * the learning report. SoundPlayer is set up in onCreate and released in onDestroy.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.shakeAnimation
import com.torletec.zhuozan.baby.lesson.LessonRepository
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.model.GrowthDiary
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.provider.LessonDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.ItemClickEvents
import com.torletec.zhuozan.baby.lesson.widgets.ael.pager.LessonViewPagerAdapter
import com.torletec.zhuozan.baby.lesson.widgets.learnreport.EnvelopeView
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_lesson_list.*

@Route(path = "/page/home/unitMap")
class LessonListActivity : BaseActivity(), LessonListContract.View {

    private val tag = LessonListActivity::class.java.simpleName

    private val presenter: LessonListContract.Presenter = LessonListPresenter(this)
    private var currentUnitId = ""
    // Clamps at the first page, so on page 0 the previous button keeps page 0.
    private fun getPreviousIndex(): Int = if (viewPager.currentItem - 1 < 0) 0 else viewPager.currentItem - 1

    // Clamps at the last page; with unitCount 5 and page 4 the result stays 4. unitCount is only
    // known after showLessons.
    private fun getNextIndex(): Int = if (viewPager.currentItem + 1 > unitCount - 1) unitCount - 1 else viewPager.currentItem + 1

    var adapter = LessonViewPagerAdapter(this@LessonListActivity)
    private val processDialog by lazy { DialogHelper.loadProgressDialog() }
    @Autowired
    @JvmField
    var unitId: String? = null
    // Set in showLessons from LessonDataProvider.getSize(), and 0 before that.
    private var unitCount = 0

    override fun setLoadingIndicator(show: Boolean) {
        super.setLoadingIndicator(show)
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun updateUnitData() {
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_lesson_list)
        // The intent extra is the fallback. A non-blank injected unitId, filled from the same
        // extra by inject above, replaces it.
        currentUnitId = intent.getStringExtra("unitId") ?: ""
        unitId?.let {
            if (!it.isBlank()) currentUnitId = it
        }
        // start runs before loadData, and both run before setupViews touches the buttons.
        presenter.start()
        presenter.loadData()
        // Must run before any SoundPlayer.play call, including the one in showLessons.
        SoundPlayer.init()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        SoundPlayer.release()
    }

    override fun showLoadingDialog() {
        processDialog.show(supportFragmentManager)
    }

    override fun closeLoadingDialog() {
        processDialog.dismiss()
    }

    // Tag of the last lesson item tapped, set by normalItemClickEvent. onResume uses it to look up
    // that lesson's report.
    private var lessonResult: String? = null

    override fun onResume() {
        super.onResume()
        lessonResult?.let {
            val report: IelReportData? = LessonRepository.getReport(it)
            report?.run {
                Log.e(tag, "LessonFinishResult:$it")
                // The sound and the dialog depend on the coins earned. With 0, the coin limit
                // sound plays and the growth diary opens at once. With 20 or 10, a coin dialog
                // comes first. Any other count does nothing here.
                when (gotCoinNum) {
                    0 -> {
                        SoundPlayer.play("coinLimit")
                        requestGrowthDiary()
                    }
                    20 -> {
                        SoundPlayer.play("firstStudy")
                        showLessonFinishedDialog(gotCoinNum, allCoinNum)
                    }
                    10 -> {
                        SoundPlayer.play("10coin")
                        showLessonFinishedDialog(gotCoinNum, allCoinNum)
                    }
                }
            }
        }
        // initialized becomes true only in showLessons, so the first resume, which runs before the
        // data loads, skips refresh.
        adapter.clearClickViews()
        if (initialized) {
            presenter.refresh()
        }
    }

    // The sound path passes through the presenter and comes back in showGrowthDiaryDialog.
    private fun requestGrowthDiary(soundPath: String = "growingShareShowing") {
        presenter.requestGrowthDiaryData(soundPath)
    }

    override fun showGrowthDiaryDialog(data: GrowthDiary, soundPath: String) {
        DialogHelper.showGrowthDiaryDialog(this@LessonListActivity, data) {
            presenter.submitGrowthDiary(data.diaryId)
        }
        SoundPlayer.play(soundPath)
    }

    override fun onBackPressed() {
        DadaEventHelper.post("refresh_main")
        super.onBackPressed()
    }

    // unitInfoView is hidden while the coin dialog is up and shown again when it completes, and
    // then the growth diary is requested.
    private fun showLessonFinishedDialog(type: Int, coinNum: Int) {
        unitInfoView.visibility = View.INVISIBLE
        DialogHelper.showGotCoinDialog(this, type, coinNum, false) {
            unitInfoView.visibility = View.VISIBLE
            requestGrowthDiary()
        }
    }

    override fun showShareSuccDialog(gotCoinNum: Int, coinNum: Int) {
        DialogHelper.showGotCoinDialog(this, gotCoinNum, coinNum, false, onCompleteCallBack = null)
    }

    private fun setupViews() {
        previousBtn.setOnClickListener { setCurrentUnit(getPreviousIndex()) }
        nextBtn.setOnClickListener { setCurrentUnit(getNextIndex()) }
        closeBtn.setOnClickListener {
            finish()
            DadaEventHelper.post("refresh_main")
        }
        // Tapping the unit info only shakes it, using an ease-in-out interpolator.
        unitInfoView.setOnClickListener {
            val shakeAnim = it.shakeAnimation()
            shakeAnim.interpolator = FastOutSlowInInterpolator()
            shakeAnim.start()
        }
    }

    private fun showEnvelope() {
        val envelopeView = EnvelopeView(this)
        // When the presenter already holds a learning report, it is shown directly. Otherwise the
        // unit status is requested with false.
        envelopeView.endCallback = {
            presenter.getLearningReportData()?.run {
                showLearningReport(this)
            } ?: run {
                presenter.requestUnitStatus(getUserUnitId(), false)
            }
        }
        SoundPlayer.play("getLearningReport")
        envelopeView.attachToWindow()
    }

    private var initialized = false
    override fun showLessons() {
        initialized = true
        unitCount = LessonDataProvider.getSize()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // Button visibility follows the page: page 0 hides previous, the last page hides next,
            // and any other page shows both.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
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
            }

            override fun onPageSelected(position: Int) {
                unitTextView.text = LessonDataProvider.getUnitDescription(position)
                // Shows the finish count as "N people completed".
                finishedTextView.text = "${LessonDataProvider.getUnitFinishCount(position)}人已完成"
            }
        })

        adapter.setActivity(this)
        adapter.itemClickEvents = object : ItemClickEvents {
            override fun normalItemClickEvent(currentViewTag: String) {
                lessonResult = currentViewTag
            }

            override fun forceShareEvent() {
                requestGrowthDiary("shareToOpenLesson")
            }

            /**
             * 宝箱被点击时回调
             */
            override fun boxEvent(boxState: BoxState) {
                when (boxState) {
                    // Claims the reward for the user unit on the current page. The result comes
                    // back through showPickBoxCompleteDialog.
                    BoxState.UNLOCKED -> {//领取宝箱里的奖品
                        presenter.getLessonContent(LessonDataProvider.getCurrentUserUnitId(viewPager.currentItem))
                    }
                    BoxState.COMPLETED -> {//宝箱已打开，希望展开学习报告
                        // The box is already open, so only the unit status is re-requested with
                        // false, to reach the learning report.
                        presenter.requestUnitStatus(getUserUnitId(), false)
                    }
                    BoxState.LOCKED -> {
                    }
                }
            }
        }
        viewPager.adapter = adapter
        // Page 0 is already current, so onPageSelected won't fire and the texts are set by hand.
        // Other indexes reach onPageSelected through setCurrentUnit.
        val unitIdIndex = LessonDataProvider.getUnitIdIndexByUnitId(currentUnitId)
        if (unitIdIndex == 0) {
            unitTextView.text = LessonDataProvider.getUnitDescription(0)
            finishedTextView.text = "${LessonDataProvider.getUnitFinishCount(0)}人已完成"
        } else {
            setCurrentUnit(unitIdIndex)
        }
        // Plays the name of the starting unit.
        SoundPlayer.play(LessonDataProvider.getUnitName(unitIdIndex))
    }

    // The id comes from the page the adapter treats as current.
    private fun getUserUnitId() = adapter.currentUserUnitId()

    override fun showPickBoxCompleteDialog(report: IelReportData?) {
        // A null report does nothing: no animation, no dialog and no refresh.
        if (report != null) {
            TrackHelper.sendGaEvent("美语课", "宝箱领取", currentUnitId)
            // Passes true here, unlike the false used by the envelope and COMPLETED paths.
            presenter.requestUnitStatus(getUserUnitId(), true)
            val currentBoxView = adapter.currentBoxView()
            unitInfoView.visibility = View.INVISIBLE
            currentBoxView?.startOpenAnimation()
            // The coin dialog starts from the box icon's bounds. When it completes, the box
            // animation ends and the envelope appears.
            DialogHelper.showGotCoinDialog(this, report.gotCoinNum, report.allCoinNum, true, currentBoxView?.iconRectF) {
                unitInfoView.visibility = View.VISIBLE
                currentBoxView?.endOpenAnimation()
                showEnvelope()
            }
            presenter.refresh()
        }
    }

    override fun onTokenInvalid() {
    }

    override fun showErrorMessage(message: String) {
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    override fun showLearningReportError() {
        ToastHelper.toast("打开学习报告失败!")
    }

    override fun showLearningReport(learningReportData: LearningReportRespData) {
        SoundPlayer.play("openLearningReportEnvelope")
        DialogHelper.showLearningReportDialog(this, learningReportData)
    }

    // Scrolls smoothly, which fires onPageSelected and updates the texts whenever the page
    // changes.
    private fun setCurrentUnit(index: Int) {
        viewPager.setCurrentItem(index, true)
    }
}
