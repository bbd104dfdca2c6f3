/*
 * Shows a full-screen dialog that binds a parcelable growth-diary record to a card, slides the
 * card's top bar and panel down into view, and lets the user share it. The companion factory
 * stores the record in the arguments, onCreate reads it back and adapts density to a 360x640
 * design size, and onViewCreated builds the animations and then fills the views. A share click
 * hands the record's share fields to a lazily created helper, whose callback records the share
 * sheet closing in shareFinished before tracking the channel, notifying shareListener and
 * dismissing. Every dismissal goes through the state-loss-tolerant path, which first cancels the
 * slide animations.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.DialogSizeUtils
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.lesson.LandscapeShareHelper
import com.torletec.zhuozan.baby.lesson.model.IelGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.mission.ShareReportForMission
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.common.TrackEvent
import com.torletec.zhuozan.framework.base.common.ShareChannelEvent
import com.torletec.zhuozan.framework.base.common.ShareEvent
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.share.CommonShareHelper
import kotlinx.android.synthetic.main.dialog_nael_growth_diary.*

class NaelGrowthDiaryDialog : DialogFragment() {

    // Stays null if the arguments lack the record; every binding then falls back to empty text,
    // zero progress or no stars.
    private var data: IelGrowthDiary? = null
    private val animationSet = AnimatorSet()
    // Invoked only from the share callback, once a share result arrives after the share sheet has
    // closed.
    var shareListener: (()-> Unit)? = null

    // Created on the first share click; activity!! throws if the fragment is detached at that
    // moment.
    private val shareHelper by lazy { LandscapeShareHelper(activity!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.DialogNotFloating)
        arguments?.run {
            data = getParcelable(BUNDLE_SHARE_KEY)
        }
        // Runs in onCreate, before onCreateView inflates the layout.
        matchScreen()
    }

    // Compares the screen against the 360x640 design size per axis and picks the axis to adapt.
    // Example in portrait 1080x1800: 1080/360 = 3 > 1800/640 = 2.81, so it adapts to DESIRE_HEIGHT
    // with 0; at 1080x1920 both give 3, so the else branch uses DESIRE_WIDTH with 1.
    private fun matchScreen() {
        activity?.let { activity ->
            val screenOrientation = activity.resources.configuration.orientation
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (DisplayUtils.getScreenWidth(activity) / DESIRE_WIDTH > DisplayUtils.getScreenHeight(activity) / DESIRE_HEIGHT) {
                    DialogSizeUtils.adaptDensity(activity, DESIRE_HEIGHT, 0)
                } else {
                    DialogSizeUtils.adaptDensity(activity, DESIRE_WIDTH, 1)
                }
            } else {
                // In landscape the design width is matched against screen height, and vice versa.
                // Example 1920x1080: 1080/640 = 1.69 is not greater than 1920/360 = 5.33, so it
                // takes DESIRE_HEIGHT with 1.
                if (DisplayUtils.getScreenHeight(activity) / DESIRE_HEIGHT > DisplayUtils.getScreenWidth(activity) / DESIRE_WIDTH) {
                    DialogSizeUtils.adaptDensity(activity, DESIRE_WIDTH, 0)
                } else {
                    DialogSizeUtils.adaptDensity(activity, DESIRE_HEIGHT, 1)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_nael_growth_diary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupData()

        TrackHelper.sendGaEvent(
            "新美语课-成长日记",
            "弹窗展示",
            ""
        )
    }

    private fun setupData() {
        val iconOptions = ImageOptions.Builder().circleCrop(true).placeholder(R.mipmap.default_head).build()
        ImageLoader.load(data?.avatarUrl, headImageView, iconOptions)
        contentTextView.text = data?.content
        coreWordNum.text = data?.coreWordCount?.toString() ?: ""
        openWordNum.text = data?.openWordCount?.toString() ?: ""
        // A percent of 85 shows as "85%"; null shows nothing.
        exceedNum.text = data?.exceedPercent?.let { "$it%" } ?: ""
        progressView.setCurrentProgress(data?.progress ?: 0f)
        progressLabelView.text = data?.progressLabel

        setStarPanel(data?.star)
    }

    // Adds exactly three 14dp stars when star is non-null, filling the first `star` of them. For
    // example, 2 gives filled, filled, blank; 0 or less gives all blank; above 3 gives all filled.
    // Null adds none. Views are appended without clearing the panel.
    private fun setStarPanel(star: Int?) {
        star?.let {
            for (i in 0..2) {
                val imageView = AppCompatImageView(context)
                imageView.setBackgroundResource(if (i < it) R.mipmap.nael_journal_image_stars else R.mipmap.nael_journal_image_stars_blank)
                val width = DisplayUtils.dpToPx(context!!, 14f)
                val height = DisplayUtils.dpToPx(context!!, 14f)
                val layoutParams =
                        LinearLayout.LayoutParams(width, height)
                // Only the first two stars get the 5dp end gap, so the row has no trailing space.
                if (i != 2) {
                    layoutParams.setMarginEnd(DisplayUtils.dpToPx(context!!, 5f))
                }
                starPanelView.addView(imageView, layoutParams)
            }
        }
    }

    override fun onStart() {
        // The window is made non-focusable and given the immersive flags before super.onStart
        // shows it, so it appears without taking focus while the flags are set; focusability is
        // restored right after.
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        super.onStart()
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Reapplies the same full-screen flags whenever the system UI visibility changes, so shown
        // bars are hidden again.
        dialog.window?.decorView?.setOnSystemUiVisibilityChangeListener {
            dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    // Tests the event's raw screen coordinates against the panel's on-screen bounds; Rect.contains
    // excludes the right and bottom edges. Returns false when panelView is null.
    private fun isOutsideTouch(motionEvent: MotionEvent): Boolean {
        panelView?.let { view ->
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val x = location[0]
            val y = location[1]
            val rect = Rect(x, y, x + view.width, y + view.height)
            return !rect.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())
        }
        return false
    }

    private fun setupView() {
        dashView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Posted so both views are laid out and their heights are non-zero; otherwise the offsets
        // below would be 0 and nothing would move.
        panelView.post {
            // Both views are moved up by their own height, then animated down by that same height,
            // so each ends at its laid-out position.
            panelView.translationY = -panelView.height.toFloat()
            topBarImageView.translationY = -topBarImageView.height.toFloat()
            ViewCompat.animate(topBarImageView).translationYBy(topBarImageView.height.toFloat())
                    .setDuration(250)
                    .setInterpolator(LinearInterpolator())
                    .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                        override fun onAnimationEnd(view: View) {
                            // Null-safe because the view may be gone when the animation ends.
                            panelView?.run {
                                visibility = View.VISIBLE
                                closeButton.visibility = View.VISIBLE
                                // The panel slides in only after the top bar finishes: 100ms
                                // delay, then 300ms.
                                ViewCompat.animate(panelView).translationYBy(panelView.height.toFloat()).setDuration(300).setInterpolator(LinearInterpolator()).setStartDelay(100).start()
                            }
                        }
                    }).start()
        }
        shareImageView.setOnClickListener {
            // Each click builds a new callback, but all of them share the shareFinished field.
            shareUrl(shareCallback())
            SensorsDataHelper.track(TrackEvent.IEL_DAILY_GROW_SHARE, ShareEvent(IelUnitDataProvider.purchased))
            TrackHelper.sendGaEvent(
                    "新美语课-成长日记",
                    "分享按钮",
                    ""
            )
        }
        closeButton.setOnClickListener {
            dismiss()
        }

    }

    // Set on the DIMISS_DIALOG code and never reset; until then, non-cancel results are ignored.
    private var shareFinished = false

    // Null share fields are sent as empty strings.
    private fun shareUrl(output: (status: Boolean, code: Int, platform: String, title: String) -> Unit) = shareHelper.share(CommonShareHelper.ALL_PLATFORM, data?.shareTitle ?: "",
            data?.shareDescription ?: "",
            data?.shareImageUrl ?: "",
            data?.shareLinkUrl ?: "",
            output)

    private fun shareCallback (): (status: Boolean, code: Int, platform: String, title: String) -> Unit {
        // The status flag is ignored; only the code decides.
        return { _, code, platform, title ->
            when (code) {
                CommonShareHelper.DIMISS_DIALOG -> {
                    shareFinished = true
                }
                // A cancel result does nothing and leaves the dialog open.
                CommonShareHelper.CANCEL_CODE -> {
                }
                else -> {
                    if (shareFinished) {

                        SensorsDataHelper.track(TrackEvent.IEL_DAILY_GROW_SHARE_CHANNEL, ShareChannelEvent(IelUnitDataProvider.purchased, platform))
                        TrackHelper.sendGaEvent("新美语课-成长日记", "分享渠道", platform)
                        ShareReportForMission.shareReport(platform, "新美语课-成长日记", null, shareTitle = title)

                        shareListener?.invoke()
                        dismiss()
                    }
                }
            }
        }
    }

    // Pulses shareBtn's scale 1.0 to 1.2 to 1.0 over 800ms with overshoot. The first run starts
    // after 3500ms, and each end restarts it after 2000ms, so it loops until onDestroy cancels the
    // set.
    private fun startShakeAnimation() {
        animationSet.playTogether(
                ObjectAnimator.ofFloat(shareBtn, "scaleY", 1.0f, 1.2f, 1.0f),
                ObjectAnimator.ofFloat(shareBtn, "scaleX", 1.0f, 1.2f, 1.0f))
        animationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animationSet.startDelay = 2000
                animationSet.start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animationSet.interpolator = OvershootInterpolator()
        animationSet.duration = 800
        animationSet.startDelay = 3500
        animationSet.start()
    }

    // Adds the fragment with commitAllowingStateLoss, so showing after the host saved its state
    // does not throw.
    override fun show(manager: FragmentManager, tag: String) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    override fun dismiss() {
        // Routes every dismiss through the state-loss-tolerant path below.
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Skipped when the fragment is not added. Cancelling the view animations first keeps their
        // end listener from revealing the panel during dismissal.
        if (isAdded) {
            ViewCompat.animate(topBarImageView).cancel()
            ViewCompat.animate(panelView).cancel()
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the repeating shake loop, which would otherwise keep restarting itself.
        animationSet.cancel()
    }

    companion object {

        /**
         * A null record is stored as is, and the dialog then shows empty fields.
         */
        fun newInstance(data: IelGrowthDiary?): NaelGrowthDiaryDialog {
            val newDialog = NaelGrowthDiaryDialog()
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_SHARE_KEY, data)
            newDialog.arguments = bundle
            return newDialog
        }

        private val TAG = NaelGrowthDiaryDialog::class.java.simpleName

        private const val DESIRE_WIDTH = 360f
        private const val DESIRE_HEIGHT = 640f

        private const val BUNDLE_SHARE_KEY = "NAEL_GROWTH_DIARY"
    }
}
