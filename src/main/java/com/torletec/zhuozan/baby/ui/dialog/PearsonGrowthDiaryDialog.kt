/*
 * Shows a frameless growth-diary card (avatar, nickname, clock-in days, today's minutes, surpass
 * percentage) and lets the user share it. The diary arrives as a Parcelable argument, is restored
 * in onCreate, and fills the views before the buttons are wired. The share button opens a share
 * panel whose callback first waits for the panel-dismiss code and then, on the next non-cancel
 * code, runs the clock-in callback, reports the share and closes the dialog. Show and dismiss
 * always tolerate state loss.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.lesson.LandscapeShareHelper
import com.torletec.zhuozan.baby.lesson.model.PearsonGrowthDiary
import com.torletec.zhuozan.baby.mission.ShareReportForMission
import com.torletec.zhuozan.framework.base.common.TrackEvent
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.share.CommonShareHelper

class PearsonGrowthDiaryDialog : DialogFragment() {

    /**
     * Set only in onCreate from the arguments, so creating the dialog without newInstance leaves
     * it uninitialized and setupData throws.
     */
    private lateinit var data: PearsonGrowthDiary
    /**
     * Becomes true once the share panel reports DIMISS_DIALOG; result codes arriving before that
     * are ignored.
     */
    private var shareFinished = false

    /**
     * Set by the caller; runs after a completed share, whether the button reads clock-in or share.
     */
    var onClockInCallback: (() -> Unit)? = null

    /**
     * Lazy because activity is only available once the fragment is attached; it is first used on a
     * button click.
     */
    private val shareHelper: LandscapeShareHelper by lazy {
        LandscapeShareHelper(activity!!)
    }

    companion object {

        private val TAG = PearsonGrowthDiaryDialog::class.java.simpleName
        private const val BUNDLE_DATA_KEY = "BUNDLE_DATA_KEY"

        private const val SHARE_TYPE_JUST_SHARE = 0
        const val SHARE_TYPE_CLOCK_IN = 1

        fun newInstance(dataGrowthDiary: PearsonGrowthDiary): PearsonGrowthDiaryDialog {
            return PearsonGrowthDiaryDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_DATA_KEY, dataGrowthDiary)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogZoomInOutStyle)
        arguments?.run {
            data = getParcelable(BUNDLE_DATA_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_pearson_growth_diary_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupData()
        setupView()
    }

    private fun setupView() {
        // Status 1 labels the button for clock-in and anything else as share; both labels trigger
        // the same share flow.
        if (data.clockInStatus == 1) { //打卡
            view!!.findViewById<AppCompatButton>(R.id.shareBtn).text = CommonHelper.context.getText(R.string.clock_in_btn)
        } else {
            view!!.findViewById<AppCompatButton>(R.id.shareBtn).text = CommonHelper.context.getText(R.string.dada_share)
        }

        view!!.findViewById<AppCompatImageView>(R.id.closeIcon).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<AppCompatButton>(R.id.shareBtn).setOnClickListener {
            SensorsDataHelper.track(TrackEvent.PEARSON_DAILY_GROW_SHARE, null)
            shareUrl(shareCallback())
        }
    }

    /**
     * Example: DIMISS_DIALOG sets the flag, then a later code other than CANCEL_CODE invokes the
     * callback, reports the platform and title, and dismisses. A cancel leaves the dialog open.
     */
    private fun shareCallback(): (Boolean, Int, String, String) -> Unit = { _, code, platform, title ->
        when (code) {
            CommonShareHelper.DIMISS_DIALOG -> shareFinished = true
            CommonShareHelper.CANCEL_CODE -> { //取消
            }
            else -> if (shareFinished) {
                onClockInCallback?.invoke()
                ShareReportForMission.shareReport(platform, "培生课-成长日记", null, title)
                dismiss()
            }
        }
    }

    private fun shareUrl(callback: (Boolean, Int, String, String) -> Unit) {
        // Missing share fields are passed as empty strings rather than null.
        shareHelper.share(CommonShareHelper.ALL_PLATFORM, data.shareTitle.orEmpty(), data.shareDescription.orEmpty(),
                data.shareImageUrl.orEmpty(), data.shareLinkUrl.orEmpty(), callback)
    }

    /**
     * Runs from onViewCreated, so view is non-null here.
     */
    private fun setupData() {
        val options = ImageOptions.Builder().circleCrop(true).placeholder(R.mipmap.pearson_growth_diary_default_head).build()
        ImageLoader.load(data.avatarUrl, view!!.findViewById<AppCompatImageView>(R.id.headerImageView), options)
        view!!.findViewById<AppCompatTextView>(R.id.nickNameTextView).text = data.nickName
        view!!.findViewById<AppCompatTextView>(R.id.clockInTotalTv).text = "${data.clockInDays}"
        view!!.findViewById<AppCompatTextView>(R.id.todayLearnTv).text = "${data.todayMinutes}"
        // The percentage is shown as-is with a suffix, e.g. 85 becomes "85%".
        view!!.findViewById<AppCompatTextView>(R.id.surpassTv).text = "${data.surpassPercent}%"
    }

    /**
     * 防止IllegalStateException: Can not perform this action after onSaveInstanceState
     */
    override fun show(manager: FragmentManager, tag: String) {
        // Adding through a raw transaction with commitAllowingStateLoss lets the dialog appear
        // even after the host saved its state.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    override fun dismiss() {
        // Routes every dismiss, including the close icon, through the guarded state-loss variant.
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Makes a second dismiss, such as a share callback after the close icon, a no-op once the
        // fragment is removed.
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }
}
