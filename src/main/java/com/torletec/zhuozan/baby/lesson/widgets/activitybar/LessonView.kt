/*
 * Shows one lesson as a tile and handles taps according to the lesson's status. setData chooses
 * one of six inner state objects from the LessonInfo flags. The chosen state's changeState picks
 * which of the two images is visible and what it shows, and its onClick decides what a tap does. A
 * hasClicked flag blocks repeated taps. Paths that stay on this screen (lock dialog confirmed,
 * force share, no network) clear the flag themselves. Paths that open the lesson video or the H5
 * game leave it set until cleanPrevClickView is called.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.NetworkStateProvider
import com.torletec.zhuozan.baby.lesson.activity.LessonVideoActivity
import com.torletec.zhuozan.baby.lesson.model.LessonInfo
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.widgets.LessonSkipButton
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import java.io.Serializable

/**
 * 课程块
 */
class LessonView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Sent as the "unitName" extra to LessonVideoActivity, so it must be assigned before a lesson
     * can be opened.
     */
    lateinit var unitName: String
    /**
     * Must be assigned before the first tap: every accepted tap passes the view's tag to it, and
     * ForceShareState calls forceShareEvent on it.
     */
    lateinit var itemClickEvents: ItemClickEvents
    /**
     * Stays PLAY until setData receives a type in 0..3. CompletedState reads it to choose its
     * picture.
     */
    var type = LessonType.PLAY
        private set
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Set on the first accepted tap so further taps are ignored until some path clears it again.
     */
    private var hasClicked = false

    private lateinit var lessonData: LessonInfo

    // Looked up before the layout is inflated; every state assigns it before drawing.
    private var currentImageView = findViewById<AppCompatImageView>(R.id.iconImageView)

    /**
     * Re-enables taps, for paths that navigate away and leave hasClicked set.
     */
    fun cleanPrevClickView() {
        this.hasClicked = false
    }


    /**
     * Assigned only in setData, so shouldShowBubbleView and taps require setData to have run
     * first.
     */
    private lateinit var currentState: LessonViewState

    init {
        LayoutInflater.from(context).inflate(
                R.layout.layout_lesson_lesson_view,
                this,
                true
        )
    }

    /**
     * The flags are tested in a fixed order, so timeLocked wins over everything else. For example,
     * timeLocked=true with locked=true gives TimeLockedState, or TomorrowLockedState if
     * tomorrowLocked is also set. latestLesson only counts when neither lock flag is set, and the
     * remaining case is CompletedState.
     */
    fun setData(data: LessonInfo) {
        lessonData = data

        currentState = when {
            data.timeLocked -> {
                if (data.tomorrowLocked) {
                    TomorrowLockedState()
                } else {
                    TimeLockedState()
                }
            }
            data.locked -> ProgressLockedState()
            data.latestLesson -> {
                if (data.forceShare) {
                    ForceShareState()
                } else {
                    LatestLessonState()
                }
            }
            else -> CompletedState()
        }

        // The number is used as an index into LessonType.values(). A null or out-of-range value
        // leaves the type from the previous setData call in place rather than resetting it.
        data.type?.let {
            if (it in 0..3) {
                type = LessonType.values()[it]
            }
        }

        // type has to be updated before changeState runs, because CompletedState picks its
        // drawable from it.
        currentState.changeState()
        setupViews()
    }

    private fun setupViews() {
        // Each setData call replaces the listener. The view's tag is cast to String here and in
        // the navigation helpers, so it must be a String before any tap.
        setOnClickListener { view ->
            if (hasClicked) return@setOnClickListener
            hasClicked = true
            itemClickEvents.normalItemClickEvent(view.tag as String)
            currentState.onClick()
        }
    }

    /**
     * Draws onto whichever image the current state last pointed currentImageView at.
     */
    private fun setDrawable(resId: Int) {
        currentImageView.setImageDrawable(ContextCompat.getDrawable(context, resId))
    }

    /**
     * ForceShareState and LatestLessonState return true; the other states use LessonViewState's
     * own implementation.
     */
    fun shouldShowBubbleView(): Boolean {
        return currentState.shouldShowBubbleView()
    }


    /**
     * The lesson video opens only if all three permissions are granted, using request code 0. A
     * skip button keyed by the tag is then attached. On denial a tip is shown instead. hasClicked
     * stays set in both branches.
     */
    @SuppressLint("CheckResult")
    private fun navigateToLesson() {
        val fragmentActivity = context as FragmentActivity
        PermissionHelper(fragmentActivity)
                .requestPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { isAllGranted ->
                    if (isAllGranted) {
                        val lesson = Intent(context, LessonVideoActivity::class.java)
                        lesson.putExtra("unitName", unitName)
                        lesson.putExtra("lesson", lessonData as Serializable)
                        (context as FragmentActivity).startActivityForResult(lesson, 0)
                        LessonSkipButton(context).attachToWindow(tag as String)
                    } else {
                        PermissionHelper.showPermissionDeniedTip(context as FragmentActivity, "", false)
                    }
                }
    }

    /**
     * With no network, a toast is shown and hasClicked is cleared so the tile can be tapped again.
     * On mobile data, the game opens only through the traffic dialog's callback. On WiFi it opens
     * at once.
     */
    private fun navigateToGame(gameUrl: String) {
        if (NetworkStateProvider.hasNetwork()) {
            if (!NetworkStateProvider.isWiFiState()) {
                DialogHelper.showNetworkTrafficDialog(
                        context as FragmentActivity,
                        R.string.lesson_network_positive_button,
                        R.string.lesson_download_network_alert_message) {
                    navigatorH5(gameUrl)
                }
            } else {
                navigatorH5(gameUrl)
            }
        } else {
            ToastHelper.toast(R.string.network_error_no_network)
            hasClicked = false
        }
    }

    /**
     * A null url does nothing: no page is opened and no skip button is attached.
     */
    private fun navigatorH5(url: String?) {
        url?.let {
            (context as FragmentActivity).navigateToH5FullScreen(url)
            LessonSkipButton(context).attachToWindow(tag as String)
        }
    }

    /**
     * All three locked states show the lock picture on the icon image and hide the panda. They
     * differ only in the sound and the tip text they use.
     */
    inner class TimeLockedState : LessonViewState {
        override fun changeState() {
            findViewById<AppCompatImageView>(R.id.pandaImageView).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.iconImageView).visibility = View.VISIBLE
            currentImageView = findViewById(R.id.iconImageView)
            setDrawable(R.mipmap.ael_pic_lock)
        }

        override fun onClick() {
            SoundPlayer.play("timeLock")
            TrackHelper.sendGaEvent("外教课", "未解锁", "part")
            DialogHelper.showLessonLockedDialog(
                    context as FragmentActivity,
                    "提示",
                    context.getString(R.string.time_locked_tip),
                    context.getString(R.string.lock_confirm)) {
                // The dialog callback is the only place this state clears hasClicked.
                hasClicked = false
            }
        }
    }

    inner class ProgressLockedState : LessonViewState {
        override fun changeState() {
            findViewById<AppCompatImageView>(R.id.pandaImageView).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.iconImageView).visibility = View.VISIBLE
            currentImageView = findViewById(R.id.iconImageView)
            setDrawable(R.mipmap.ael_pic_lock)
        }

        override fun onClick() {
            SoundPlayer.play("studyLock")
            TrackHelper.sendGaEvent("外教课", "未解锁", "part")
            DialogHelper.showLessonLockedDialog(
                    context as FragmentActivity,
                    "提示",
                    context.getString(R.string.progress_locked_tip),
                    context.getString(R.string.lock_confirm)) {
                hasClicked = false
            }
        }
    }


    /**
     * Uses the same "studyLock" sound as ProgressLockedState, with the tomorrow-specific tip text.
     */
    inner class TomorrowLockedState : LessonViewState {
        override fun changeState() {
            findViewById<AppCompatImageView>(R.id.pandaImageView).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.iconImageView).visibility = View.VISIBLE
            currentImageView = findViewById(R.id.iconImageView)
            setDrawable(R.mipmap.ael_pic_lock)
        }

        override fun onClick() {
            SoundPlayer.play("studyLock")
            TrackHelper.sendGaEvent("外教课", "未解锁", "part")
            DialogHelper.showLessonLockedDialog(
                    context as FragmentActivity,
                    "提示",
                    context.getString(R.string.time_tomorrow_locked_tip),
                    context.getString(R.string.lock_confirm)) {
                hasClicked = false
            }
        }
    }

    /**
     * Shows the panda image without setting a drawable, so it keeps whatever the layout already
     * has.
     */
    inner class ForceShareState : LessonViewState {
        override fun changeState() {
            findViewById<AppCompatImageView>(R.id.pandaImageView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconImageView).visibility = View.INVISIBLE
            currentImageView = findViewById(R.id.pandaImageView)
        }

        override fun onClick() {
            // The view stays on screen for force share, so hasClicked is cleared right after
            // handing off.
            itemClickEvents.forceShareEvent()
            hasClicked = false
        }

        override fun shouldShowBubbleView(): Boolean {
            return true
        }
    }

    /**
     * Shows the panda image like ForceShareState, but a tap starts the game or the lesson instead
     * of the share event.
     */
    inner class LatestLessonState : LessonViewState {
        override fun changeState() {
            findViewById<AppCompatImageView>(R.id.pandaImageView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconImageView).visibility = View.INVISIBLE
            currentImageView = findViewById(R.id.pandaImageView)
        }

        override fun onClick() {
            SoundPlayer.play("clickLesson")
            val gameUrl = lessonData.gameUrl
            // A non-empty gameUrl opens the H5 game; otherwise the lesson video is opened. The
            // isNullOrEmpty check guarantees the value is non-null before the !! below.
            if (gameUrl.isNullOrEmpty().not()) {
                navigateToGame(gameUrl!!)
            } else {
                navigateToLesson()
            }
        }

        override fun shouldShowBubbleView(): Boolean {
            return true
        }
    }

    /**
     * Shows a per-type "complete" picture on the icon image. The when covers the four LessonType
     * values that CompletedState draws.
     */
    inner class CompletedState : LessonViewState {
        override fun changeState() {
            findViewById<AppCompatImageView>(R.id.pandaImageView).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.iconImageView).visibility = View.VISIBLE
            currentImageView = findViewById(R.id.iconImageView)
            when (type) {
                LessonType.PLAY -> setDrawable(R.mipmap.ael_pic_play_complete)
                LessonType.LEARN -> setDrawable(R.mipmap.ael_pic_learn_complete)
                LessonType.SING -> setDrawable(R.mipmap.ael_pic_sing_complete)
                LessonType.TALK -> setDrawable(R.mipmap.ael_pic_speak_complete)
            }
        }

        /**
         * Taps behave the same as in LatestLessonState, but this state does not return true from
         * shouldShowBubbleView.
         */
        override fun onClick() {
            SoundPlayer.play("clickLesson")
            val gameUrl = lessonData.gameUrl
            if (gameUrl.isNullOrEmpty().not()) {
                navigateToGame(gameUrl!!)
            } else {
                navigateToLesson()
            }
        }
    }
}
