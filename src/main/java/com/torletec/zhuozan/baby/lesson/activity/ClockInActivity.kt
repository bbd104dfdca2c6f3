/*
 * Shows a learner's daily check-in screen, built from the PearsonStudyRank passed in the launching
 * intent: profile details, a check-in count, a check-in button and two ranking lists switched by
 * tabs. Check-in takes several steps: a button tap asks the presenter for diary data, the
 * presenter calls showPearsonGrowthDiaryDialog, and confirming that dialog calls lessonClockIn. On
 * success, lessonClockInSucc asks the presenter to refresh, and the new data arrives through
 * refreshView. The clockInData field is shared by the setup code and both lazily built adapters,
 * so it must be assigned before either adapter is first read.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.PearsonGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.PearsonStudyRank
import com.torletec.zhuozan.baby.lesson.widgets.ClockInListAdapter
import com.torletec.zhuozan.baby.lesson.widgets.ClockInTotalListAdapter
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_clock_in.*

class ClockInActivity : BaseActivity(), ClockInContract.View {

    // Built lazily with this activity as its view, so the first call that reads it creates it.
    private val presenter: ClockInContract.Presenter by lazy { ClockInPresenter(this) }

    private val processDialog by lazy { LoadDialogFragment() }

    private lateinit var clockInData: PearsonStudyRank

    // Both adapters read clockInData when first accessed, so touching them before onCreate assigns
    // it would throw for an uninitialized lateinit property.
    private val clockInListAdapter by lazy { ClockInListAdapter(this, clockInData.timeRanks) }

    private val clockInTotalListAdapter by lazy { ClockInTotalListAdapter(this, clockInData.clockRanks) }

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock_in)
        // This must come before setupView, which reads the data and forces the lazy adapters to be
        // built.
        clockInData = intent.getParcelableExtra(BUNDLE_CLOCK_IN_DATA)
        setupView()
    }

    // The presenter is told first while the activity still exists; if it was never used, this
    // access creates it.
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun setupView() {

        // 用户信息

        val options = ImageOptions.Builder()
            .placeholder(R.mipmap.default_head)
            .circleCrop(true).border(true)
            .build()
        ImageLoader.load(clockInData.avatar, avatar, options)

        userNameTv.text = clockInData.userName
        studentIdTv.text = getText(R.string.student_id).toString().plus(clockInData.studentId)
        classTv.text = getText(R.string.class_room_id).toString().plus(clockInData.classRoomId)
        clockInNumTv.text = clockInData.clockInNum.toString()
        pearsonRankTv.text = clockInData.classRoomId.toString().plus(getText(R.string.pearson_clock_in_rank))

        closeBtnIv.setOnClickListener { onBackPressed() }

        // 设置时间/累计tab点击和数据
        clockListRg.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.tabBtnTime -> {
                    clockInRV.visibility= View.VISIBLE
                    clockInTotalRV.visibility = View.INVISIBLE
                }
                R.id.tabBtnTimeTotal ->{
                    TrackHelper.sendGaEvent("培生课上课","点击累计打卡标签","培生课_累计打卡排行")
                    clockInRV.visibility= View.INVISIBLE
                    clockInTotalRV.visibility = View.VISIBLE
                }
            }
        }
        // This is set after the listener is registered so that the check change runs the listener,
        // showing the time list and hiding the total list at start.
        tabBtnTime.isChecked = true

        updateClockInState(clockInData.clockInStatus)

        clockInRV.layoutManager = GridLayoutManager(this, 1)
        clockInRV.isNestedScrollingEnabled = false
        clockInRV.adapter = clockInListAdapter

        clockInTotalRV.layoutManager = GridLayoutManager(this, 1)
        clockInTotalRV.isNestedScrollingEnabled = false
        clockInTotalRV.adapter = clockInTotalListAdapter
    }

    // Both adapters already exist here because setupView built them. The stored data is replaced
    // last, after the count, the button and both lists are updated.
    override fun refreshView(clockInDataArg: PearsonStudyRank) {
        clockInNumTv.text = clockInDataArg.clockInNum.toString()
        updateClockInState(clockInDataArg.clockInStatus)

        clockInListAdapter.refresh(clockInDataArg.timeRanks)
        clockInTotalListAdapter.refresh(clockInDataArg.clockRanks)
        clockInData = clockInDataArg
    }

    // Only the three status codes are handled; any other value leaves the button as it is.
    private fun updateClockInState(status: Int) {
        when(status) {
            // 非培生用户
            CLOCK_IN_DISABLE -> {
                // An empty listener here changes neither the background nor the text of the
                // button.
                clockInCl.setOnClickListener { }
            }
            // 可打卡
            CLOCK_IN_GO_AHEAD -> {
                showWaitingForClock()

            }

            // 已打卡
            CLOCK_IN_OK -> {
                showClockedIn()
            }
        }
    }

    private fun showWaitingForClock() {
        clockInCl.setBackgroundResource(R.drawable.bg_btn_clock_in_selector)
        clockInIconIv.setVisibility(View.GONE)
        clockInTextTv.text = getText(R.string.clock_in_today)
        enableClockInBtn(true)
        // The tap does not check in directly; it only fetches diary data, and check-in waits for
        // confirmation in the diary dialog.
        clockInCl.setOnClickListener {
            presenter.pearsonGrowthDiaryData()
            TrackHelper.sendGaEvent("培生课上课","在每日打卡界面手动打卡","培生手动打卡")
        }
    }

    private fun showClockedIn() {
        clockInCl.setBackgroundResource(R.mipmap.clock_in_btn_bg_completed)
        clockInIconIv.setVisibility(View.VISIBLE)
        clockInTextTv.text = getText(R.string.clock_in_today_ok)
        enableClockInBtn(false)
        clockInCl.setOnClickListener(null)
    }

    override fun onTokenInvalid() {
        TODO("not implemented")
    }

    override fun showErrorMessage(message: String) {
        TODO("not implemented")
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        TODO("not implemented")
    }

    // A successful check-in reloads the data, so the count, button state and rankings come from
    // the refreshed response.
    override fun lessonClockInSucc() {
        presenter.refresh()
    }

    // Sets clickable and enabled together, so both always hold the same value.
    override fun enableClockInBtn(enable: Boolean) {
        clockInCl.setClickable(enable)
        clockInCl.setEnabled(enable)
    }

    override fun lessonClockInFailed() {
        ToastHelper.toast(R.string.clock_in_failed)
    }

    override fun lessonClockInFailed(msg: String) {
        ToastHelper.toast(msg)
    }

    override fun showClockInSuccDialog(gotCoinNum: Int, coinNum: Int) {
        DialogHelper.showGotCoinDialog(this, gotCoinNum, coinNum, false, onCompleteCallBack = null)
    }

    // The check-in request is only sent from the dialog's confirmation callback.
    override fun showPearsonGrowthDiaryDialog(data: PearsonGrowthDiary) {
        DialogHelper.showPearsonGrowthDiaryDialog(this, data) {
            presenter.lessonClockIn()
            TrackHelper.sendGaEvent("培生课上课","点击每日打卡界面弹出的打卡","每日打卡界面打卡")
        }
    }

    override fun showLoadingDialog() {
        // Because of the lazy field, the same dialog instance is shown and dismissed every time.
        processDialog.show(supportFragmentManager)
    }

    override fun closeLoadingDialog() {
        processDialog.dismiss()
    }

    companion object {
        private val TAG = ClockInActivity::class.java.simpleName

        /**
         * Intent extra key; the caller must put a Parcelable PearsonStudyRank under it, since
         * onCreate reads it without a fallback.
         */
        const val BUNDLE_CLOCK_IN_DATA = "BUNDLE_CLOCK_IN_DATA"

        /**
         * Status codes matched against clockInStatus in updateClockInState.
         */
        const val CLOCK_IN_DISABLE = 0
        const val CLOCK_IN_GO_AHEAD = 1
        const val CLOCK_IN_OK = 2
    }

    override fun finish() {
        super.finish()
        // No enter animation for the screen underneath, while this screen leaves with the
        // out_from_top animation.
        overridePendingTransition(0, R.anim.out_from_top)
    }
}
