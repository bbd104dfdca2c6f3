/*
 * Shows one lesson of a unit as a tappable card whose look and click behaviour come from a state
 * object. setData picks one of four inner states from the lesson's lock and latest flags, lets it
 * set visibility and choose currentImageView, then installs a click listener that only reports the
 * tap to itemClickEvents. The lesson's action runs later through doClick: locked states play a
 * sound and show a dialog, and open states store the lesson in IelUnitDataProvider and open the
 * part list. setResProvider must come before setData for a locked lesson, and itemClickEvents must
 * be set before the first tap.
 */
package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.activity.IelPartListActivity
import com.torletec.zhuozan.baby.lesson.model.IelLesson
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.iel.SceneResProvider
import com.torletec.zhuozan.baby.lesson.widgets.iel.pager.ItemClickEvents
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import kotlinx.android.synthetic.main.layout_iel_lesson_view.view.*

/**
 * Description: 新美语课每个lesson的view
 */
class IelLessonView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // 一次只能响应一次点击
    private var hasClicked = false

    // Reassigned by each state's changeState() before it is used
    private var currentImageView = coverBackground

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_iel_lesson_view, this, true)
    }

    // Set by setData; reading it earlier throws UninitializedPropertyAccessException, as does
    // reading currentState.
    private lateinit var lessonData: IelLesson
    private lateinit var currentState: LessonViewState
    lateinit var itemClickEvents: ItemClickEvents
    private lateinit var resIdProvider: SceneResProvider

    // Locked states read resIdProvider inside changeState, so this must run before setData for
    // such lessons.
    fun setResProvider(resIdProvider: SceneResProvider) {
        this.resIdProvider = resIdProvider
        ImageLoader.load(resIdProvider.roadImage(), roadImageView)
    }

    @Volatile var index: Int = 0

    // The state is chosen first because setupViews calls the new state's cover and start-time
    // methods.
    fun setData(data: IelLesson, index: Int) {
        lessonData = data
        this.index = index

        initLessonViewState()
        setupViews(data)
    }

    // Uses the non-short-circuit and, so both checks run; true only when the lesson is neither
    // time-locked nor progress-locked.
    fun shouldClick() = !lessonData.isTimeLocked() and !lessonData.isProgressLocked()

    private fun initLessonViewState() {
        // The checks are ordered, so a lesson that is both time-locked and latest becomes
        // TimeLockedState.
        currentState = when {
            lessonData.isTimeLocked() -> TimeLockedState()
            lessonData.isProgressLocked() -> ProgressLockedState()
            lessonData.isLatest() -> LatestLessonState()
            else -> CompletedState()
        }
        currentState.changeState()
    }

    // 上一次被点击的view如果又回掉到了这里,清空点击标记,以便于可以接收点击
    fun cleanPrevClickView() {
        hasClicked = false
    }

    // The listener ignores taps while hasClicked is true, and only cleanPrevClickView or a
    // locked-state dialog callback clears it; open states never clear it themselves.
    private fun setupViews(lesson: IelLesson) = this.run {
        setOnClickListener {
            if (hasClicked) return@setOnClickListener
            this.hasClicked = true

            itemClickEvents.onLessonViewClicked(this@IelLessonView)
        }

        // Only CompletedState overrides setCoverImage, and only the two locked states override
        // setStartTime; other states get LessonViewState's own versions.
        currentState.setCoverImage(lesson.coverUrl, lesson.finishCoverUrl)
        currentState.setStartTime(lesson.startTime)
    }

    // The action runs here rather than in the view's listener.
    fun doClick() = currentState.onClick()

    inner class CompletedState : LessonViewState {

        override fun onClick() {
            SoundPlayer.play("clickLesson")
            startPartListActivity()
        }

        override fun changeState() {
            pandaImageView.visibility = View.INVISIBLE
            coverLayout.visibility = View.VISIBLE

            currentImageView = coverBackground

            // Tilts the finished lesson's cover by 9 degrees to the left.
            coverLayout.rotation = -9f
            startDateLayout.visibility = View.GONE
        }

        override fun setCoverImage(coverUrl: String?, finishCoverUrl: String?) {
            // Only the finished cover is loaded; coverUrl is ignored, and a null URL leaves
            // lessonCover as it was.
            finishCoverUrl?.let { ImageLoader.load(it, lessonCover) }
        }
    }

    inner class LatestLessonState : LessonViewState {
        override fun onClick() {
            SoundPlayer.play("clickLesson")
            startPartListActivity()
        }

        override fun changeState() {
            pandaImageView.visibility = View.VISIBLE
            coverLayout.visibility = View.INVISIBLE

            currentImageView = pandaImageView
            startDateLayout.visibility = View.GONE
        }

        /**
         * The only state that overrides shouldShowBubbleView.
         */
        override fun shouldShowBubbleView() = true
    }

    // Lesson被进度锁住的状态
    inner class ProgressLockedState : LessonViewState {
        override fun onClick() {
            SoundPlayer.play("studyLock")
            context.run {
                // Assumes the view sits in a FragmentActivity; the dialog callback clears
                // hasClicked so the card accepts taps again.
                DialogHelper.showLessonLockedDialog(this as FragmentActivity,
                        "提示", getString(R.string.progress_locked_tip),
                        getString(R.string.lock_confirm)) {
                    hasClicked = false
                }
            }
        }

        override fun changeState() {
            pandaImageView.visibility = View.INVISIBLE
            coverLayout.visibility = View.VISIBLE

            currentImageView = coverBackground
            // Draws onto coverBackground because currentImageView was set to it on the line
            // before.
            setDrawable(resIdProvider.lockedCoverResId())
            startDateLayout.visibility = View.GONE
        }

        /**
         * The date text is set even though changeState hid startDateLayout for this state.
         */
        override fun setStartTime(startTime: String) {
            lessonStartDate.text = startTime
        }
    }

    // Lesson被时间锁住的状态
    inner class TimeLockedState : LessonViewState {

        override fun onClick() {
            SoundPlayer.play("timeLock")
            context.run {
                DialogHelper.showLessonLockedDialog(this as FragmentActivity,
                        "提示", getString(R.string.time_locked_tip),
                        getString(R.string.lock_confirm)) {
                    hasClicked = false
                }
            }
        }

        /**
         * Unlike the other states, this one leaves startDateLayout's visibility unchanged, so the
         * start date set below can show.
         */
        override fun changeState() {

            pandaImageView.visibility = View.INVISIBLE
            coverLayout.visibility = View.VISIBLE

            currentImageView = coverBackground

            setDrawable(resIdProvider.lockedCoverResId())
        }

        override fun setStartTime(startTime: String) {
            lessonStartDate.text = startTime
        }
    }

    // Draws into whichever view the current state last put in currentImageView.
    private fun setDrawable(drawableResId: Int) {
        currentImageView.setImageDrawable(ContextCompat.getDrawable(context, drawableResId))
    }

    fun shouldShowBubbleView() = currentState.shouldShowBubbleView()

    private fun startPartListActivity() {
        IelUnitDataProvider.apply {
            currentLessonId = lessonData.lessonId
            currentLessonName = lessonData.lessonName
            currentLessonNo = lessonData.lessonNo
        }

        val intent = Intent(context, IelPartListActivity::class.java)
        context.startActivity(intent)

        // This reads currentLessonNo and the level name back from IelUnitDataProvider, so the cache writes
        // above must come first.
        TrackHelper.sendGaEvent("新美语课", getGaAction("进入lesson"), "${getLevelName()}-lesson${getLessonNo()}")
    }

    private fun getLevelName() = IelUnitDataProvider.getLevelName()

    private fun getLessonNo() = IelUnitDataProvider.currentLessonNo

    // For example, "进入lesson" becomes "进入lesson_试听" when the unit is not purchased, and stays
    // unchanged otherwise.
    private fun getGaAction(action: String) =
            if (!IelUnitDataProvider.purchased){
                "${action}_试听"
            }else{
                action
            }

}
