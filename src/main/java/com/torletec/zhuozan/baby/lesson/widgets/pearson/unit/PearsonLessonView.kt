/*
 * Shows one lesson tile of a Pearson unit and picks, from the lesson's lock, purchase and progress
 * flags, a state object that sets which icon is visible and what a tap does. setData stores the
 * lesson and index, builds the state and binds the number label. It must run before any tap, since
 * lesson and lessonState are lateinit. A tap is gated by the clicked flag and passed to
 * itemClickEvents, which can call doClick to run the state's onClick.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.font.AppFonts
import com.torletec.zhuozan.baby.lesson.activity.PearsonPartListActivity
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.model.PearsonLesson
import com.torletec.zhuozan.baby.lesson.model.provider.UnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.pearson.pager.ItemClickEvents
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import kotlinx.android.synthetic.main.layout_pearson_lesson_view.view.*

class PearsonLessonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var unitName: String

    @Volatile
    var index = 0

    lateinit var itemClickEvents: ItemClickEvents

    private lateinit var lesson: PearsonLesson

    private lateinit var lessonState: LessonViewState

    // Blocks repeated taps. It is set on the first tap and cleared only by cleanPrevClickView or a
    // lock dialog's callback, so after opening a lesson the caller must clear it.
    private var clicked = false

    // Initialised before the layout is inflated; every state assigns it in changeState()
    private var currentShowIconView = iconImageView

    init {
        // Attaching to this ConstraintLayout adds the layout's children to it, which the synthetic
        // view accessors used below rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_pearson_lesson_view, this, true)
    }

    fun setData(data: PearsonLesson, index: Int) {
        lesson = data
        this.index = index
        initLessonViewState()
        setupViews()
    }

    private fun initLessonViewState() {
        // Checks run in priority order: a time lock beats a progress lock, which beats being the
        // latest lesson. For example, a lesson that is time-locked, unpurchased and also
        // progress-locked gets TimeLockedPurchaseState.
        lessonState = when {
            lesson.isTimeLocked() -> when {
                lesson.isPurchased() -> TimeLockedState()
                else -> TimeLockedPurchaseState()
            }
            lesson.isProgressLocked() -> ProgressLockedState()
            lesson.isLatest() -> LatestLessonState()
            else -> CompletedState()
        }
        // Applies the state's visibility and icon at once, so the tile matches the new lesson as
        // soon as setData returns.
        lessonState.changeState()
    }

    fun cleanPrevClickView() {
        clicked = false
    }

    fun doClick() {
        lessonState.onClick()
    }

    fun shouldShowBubbleView() = lessonState.shouldShowBubbleView()

    private fun setupViews() {
        // The listener does not run the state itself; itemClickEvents decides whether to call
        // doClick, and itemClickEvents must be set before the first tap.
        setOnClickListener {
            if (clicked) return@setOnClickListener
            clicked = true
            itemClickEvents.onLessonViewClicked(this)
        }
        lessonNoTextView.typeface = AppFonts.getTypeface()
        lessonNoTextView.paint.isFakeBoldText = true
        lessonNoTextView.text = lesson.lessonNo.toString()
    }

    private fun setDrawable(drawableResId: Int) {
        // Draws on whichever view the current state chose, so changeState must assign
        // currentShowIconView before calling this, as the lock states do.
        currentShowIconView.setImageDrawable(ContextCompat.getDrawable(context, drawableResId))
    }

    private fun startPartListActivity() {
        // Passes the lesson's id and name, plus a demo flag fixed to false, to the part list
        // screen.
        val intent = Intent(context, PearsonPartListActivity::class.java).apply {
            putExtra("lessonId", lesson.lessonId)
            putExtra("lessonName", lesson.lessonName)
            putExtra("demoLesson", false)
            putExtra("pearsonUrl", "")
        }
        context.startActivity(intent)
    }

    inner class ProgressLockedState : LessonViewState {

        override fun onClick() {
            //显示对应的弹框
            SoundPlayer.play("studyLock")
            TrackHelper.sendGaEvent(
                    "外教课",
                    "未解锁",
                    "part"
            )
            // Requires the view to be hosted in a FragmentActivity; any other context throws
            // ClassCastException here.
            val context = (context as FragmentActivity)
            val tips = context.getString(R.string.progress_locked_tip)
            val confirm = context.getString(R.string.lock_confirm)
            // The callback clears clicked so the locked tile can be tapped again after the dialog.
            DialogHelper.showLessonLockedDialog(context, "提示", tips, confirm) {
                clicked = false
            }
        }

        override fun changeState() {
            pandaImageView.visibility = View.INVISIBLE
            iconImageView.visibility = View.VISIBLE
            currentShowIconView = iconImageView
            setDrawable(R.mipmap.ael_pic_lock)
        }
    }


    inner class TimeLockedState : LessonViewState {

        override fun onClick() {
            //显示对应的弹框
            SoundPlayer.play("timeLock")
            TrackHelper.sendGaEvent(
                    "外教课",
                    "未解锁",
                    "part"
            )
            val context = (context as FragmentActivity)
            val tips = context.getString(R.string.time_locked_tip)
            val confirm = context.getString(R.string.lock_confirm)
            DialogHelper.showLessonLockedDialog(context, "提示", tips, confirm) {
                clicked = false
            }
        }

        override fun changeState() {
            pandaImageView.visibility = View.INVISIBLE
            iconImageView.visibility = View.VISIBLE
            currentShowIconView = iconImageView
            setDrawable(R.mipmap.ael_pic_lock)
        }

    }


    inner class TimeLockedPurchaseState : LessonViewState {

        /**
         * Unlike TimeLockedState, no sound is played, and the dialog callback also opens the
         * purchase page from UnitDataProvider.
         */
        override fun onClick() {
            TrackHelper.sendGaEvent(
                    "外教课",
                    "未解锁",
                    "part"
            )
            val context = (context as FragmentActivity)
            val tips = context.getString(R.string.time_locked_purchase_tip)
            val confirm = context.getString(R.string.lock_confirm)
            DialogHelper.showLessonLockedDialog(context, "提示", tips, confirm) {
                clicked = false
                context.navigateToH5FullScreen(UnitDataProvider.getPearsonBuyUrl())
            }
        }

        override fun changeState() {
            pandaImageView.visibility = View.INVISIBLE
            iconImageView.visibility = View.VISIBLE
            currentShowIconView = iconImageView
            setDrawable(R.mipmap.ael_pic_lock)
        }

    }

    inner class CompletedState : LessonViewState {
        override fun onClick() {
            // Neither this state nor LatestLessonState clears clicked, so the tile stays blocked
            // until cleanPrevClickView is called.
            SoundPlayer.play("clickLesson")
            startPartListActivity()
        }

        /**
         * No drawable is set here, so the icon view keeps whatever image it already had. This is
         * the only state that changes the lesson number label's visibility.
         */
        override fun changeState() {
            pandaImageView.visibility = View.INVISIBLE
            iconImageView.visibility = View.VISIBLE
            lessonNoTextView.visibility = View.VISIBLE
            currentShowIconView = iconImageView
        }
    }

    inner class LatestLessonState : LessonViewState {

        override fun onClick() {
            SoundPlayer.play("clickLesson")
            startPartListActivity()
        }

        /**
         * The panda replaces the icon, and currentShowIconView points at it, so any later
         * setDrawable call would change the panda's image.
         */
        override fun changeState() {
            pandaImageView.visibility = View.VISIBLE
            iconImageView.visibility = View.INVISIBLE
            currentShowIconView = pandaImageView
        }

        /**
         * LatestLessonState is the only state in this view that overrides this method; the others
         * use the interface's own result.
         */
        override fun shouldShowBubbleView() = true

    }


}
