/*
 * Plays a lesson video full screen and lays exercise widgets over it at the segment starts where
 * the video helper reports a question. onCreate either asks the presenter to prepare the lesson at
 * once or to download the video first, and the presenter's download callbacks drive the loading
 * view and then set up the player. When the loading animation stops, playback starts from the
 * beginning or after a dialog offering the progress saved for this user lesson. The allowResume
 * flag is shared by the lifecycle methods, the dialogs and the back handler so the video stays
 * paused while a dialog is open.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.EvaluateHelper
import com.torletec.zhuozan.baby.lesson.LessonProgressChecker
import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import com.torletec.zhuozan.baby.lesson.model.LessonInfo
import com.torletec.zhuozan.baby.lesson.widgets.FilePathHelper
import com.torletec.zhuozan.baby.lesson.widgets.LessonBaseView
import com.torletec.zhuozan.baby.lesson.widgets.ael.loading.LoadingAnimationView
import com.torletec.zhuozan.baby.lesson.widgets.choice.MultipleChoiceLayout
import com.torletec.zhuozan.baby.lesson.widgets.recording.RecordingLayout
import com.torletec.zhuozan.baby.lesson.widgets.writing.HandWritingView
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.LoopVideoSegmentEvent
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_lesson_video.*
import kotlin.math.min

class LessonVideoActivity : BaseActivity(), LessonVideoContract.View, LoopVideoSegmentEvent {

    /**
     * Assigned in onCreate from the "lesson" extra; userLessonId and every presenter call read it,
     * so none of them may run before onCreate.
     */
    private lateinit var lessonInfo: LessonInfo
    private var unitName: String? = null
    private var exerciseWidget: LessonBaseView? = null
    /**
     * Set only once a completed download has set up the player; finish uses it to decide whether
     * the presenter must quit the lesson.
     */
    private var downloadStarted = false
    private val presenter: LessonVideoContract.Presenter = LessonVideoPresenter(this)

    /**
     * While false, handleVideoViewPauseOrResume ignores resume requests, including the one from
     * onResume, so returning to the foreground does not restart the video behind an open dialog.
     */
    @Volatile
    private var allowResume = true

    private val TAG = LessonVideoActivity::class.java.simpleName

    /**
     * Every read goes through the getter, which returns lessonInfo.userLessonId; reading it before
     * lessonInfo is assigned throws.
     */
    private var userLessonId: String = ""
        get() = lessonInfo.userLessonId

    private val propertyPreference by lazy {
        PropertyPreference(this)
    }

    private val processDialog: LoadDialogFragment by lazy {
        DialogHelper.loadProgressDialog()
    }

    /**
     * Back presses use this to leave at once while the loading view still shows, with no exit
     * dialog and no saved progress.
     */
    private val isLoadingVisible: Boolean
        get() = loadingView.visibility == View.VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_lesson_video)

        unitName = intent.getStringExtra("unitName")
        lessonInfo = intent.getSerializableExtra("lesson") as LessonInfo
        TrackHelper.sendGaEvent("美语课", "进入", "${unitName}_${lessonInfo.lessonId}")

        EvaluateHelper.initVoiceEngines()
        btnClose.setOnClickListener {
            finish()
        }

        // Saved progress is a string of milliseconds, and an empty or null value means no saved
        // position. With a position, the video is paused with the flag set until the continue
        // dialog answers; without one, segments are scheduled from 0 and playback starts.
        loadingView.setOnStopListener {
            loadingView.visibility = View.GONE
            btnClose.visibility = View.GONE
            val progress = propertyPreference.getLessonProgress(userLessonId)
            Log.e(TAG, "startLesson,progress:$progress")
            if (!TextUtils.isEmpty(progress)) {
                handleVideoViewPauseWithFlag()
                showContinueDialog(progress)
            } else {
                exoVideoView.addLoopSegments(FilePathHelper.LessonVideoHelper.getSegments(0), this)
                exoVideoView.onResume(true)
            }
        }

        // check progress
        if (LessonProgressChecker.checkProgress(unitName!!, lessonInfo.lessonId)) {
            // When the checker returns true, the download is skipped and the presenter prepares
            // straight away; otherwise downloadVideo runs first and onDownloadStarted calls
            // prepareLesson later.
            presenter.prepareLesson(lessonInfo, unitName!!)
        } else {
            loadLesson(lessonInfo)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadLesson(lesson: LessonInfo) {
        presenter.downloadVideo(lesson, unitName!!)
    }

    private fun initExoPlayer() {
        val videoPath = FilePathHelper.LessonVideoHelper.getVideoPath()
        Log.e(TAG, "videoPath:$videoPath")
        val videoView = exoVideoView
        // The width follows the screen height at 16:9, e.g. a height of 1080 gives 1080 * 16 / 9 =
        // 1920 px.
        videoView.layoutParams.width = DisplayUtils.getScreenHeight(this) * 16 / 9
        // Autoplay is off: playback starts only from the loading listener or the continue dialog.
        videoView.initConfig(isAutoPlay = false)
        exoVideoView.play(Uri.parse(videoPath))
        // On completion the saved progress is cleared so the next visit starts from the beginning.
        exoVideoView.onPlayCompleted {
            propertyPreference.removeLessonProgress(userLessonId)
            finish()
        }
        exoVideoView.setupVideoView()
        // The player's own exit goes through onBackPressed so the exit dialog and progress saving
        // still apply.
        exoVideoView.exitEvent = {
            onBackPressed()
        }
    }

    override fun onDownloadProgressChanged(progress: Long?, totalLength: Long?) {
        // A null progress is ignored; when progress is present, totalLength must be non-null or
        // the assertion throws.
        progress?.let {
            updateLoadingProgress(it, totalLength!!)
        }
    }

    private fun updateLoadingProgress(progress: Long, totalLength: Long) {
        loadingView.updateProgress(progress, totalLength)
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            // The lazily created dialog is the same instance for every show and dismiss.
            processDialog.show(supportFragmentManager)
        } else {
            processDialog.dismiss()
        }
    }

    private fun startVideoDownload() {
        downloadStarted = true
        initExoPlayer()
    }

    /**
     * toLong throws on a value that is not a number. Whether or not the user continues, segments
     * are rebuilt from the player's current position, so after a seek only the exercises from that
     * point on are scheduled. The flag is cleared last so the video can resume.
     */
    private fun showContinueDialog(progress: String) {
        DialogHelper.showLessonContinueDialog(this, callBack = { continueLearn ->
            if (continueLearn) {
                FilePathHelper.LessonVideoHelper.setSavedPosition(progress.toLong())
                exoVideoView.seekTo(progress.toLong())
            }
            exoVideoView.addLoopSegments(FilePathHelper.LessonVideoHelper.getSegments(exoVideoView.getProgress()), this)
            handleVideoViewResumeClearFlag()
        })
    }

    override fun onResume() {
        super.onResume()
        hideBottomUiMenu()
        // Resumes only when allowResume is true, so a paused dialog state survives leaving the app
        // and coming back.
        handleVideoViewPauseOrResume(false)
    }

    override fun onPause() {
        super.onPause()
        handleVideoViewPauseOrResume(true)
    }

    override fun onDownloadStarted() {
        presenter.prepareLesson(lessonInfo, unitName!!)
    }

    override fun onDownloadCompleted() {
        // The player is set up before preloading is requested, and downloadStarted becomes true
        // here.
        startVideoDownload()
        presenter.preloading(unitName!!, lessonInfo.lessonId)
    }

    override fun showNetworkTrafficDialog(callback: () -> Unit) {
        DialogHelper.showNetworkTrafficDialog(this, R.string.lesson_network_positive_button,
                R.string.lesson_download_network_alert_message) { callback() }
    }

    override fun onPositionChanged(position: Long) {
        // Does nothing when no exercise widget has been created yet.
        exerciseWidget?.changeLoopStatusStart()
    }

    override fun onNextSegment() {
        exoVideoView.setVolume(1f)
    }

    override fun onSegmentStart(startMs: Long) {
        // Types map to 0 recording, 1 choice and 2 writing; other types are only logged, and a
        // null exercise is skipped.
        if (FilePathHelper.LessonVideoHelper.hasQuestionAt(startMs)) {
            val exercise = FilePathHelper.LessonVideoHelper.getExerciseAt(startMs)
            if (exercise != null) {
                when (exercise.type) {
                    0 -> addRecordingExercise(exercise)
                    1 -> addChoiceExercise(exercise)
                    2 -> addWritingExercise(exercise)
                    else -> Log.e(TAG, "Not support question type.")
                }
            }
        }
    }

    /**
     * The callbacks read exerciseWidget when they run, not when they are set, so they score
     * whichever widget is current at that moment; 50 and 0 are used if it is null. Completing
     * pauses the player, and a seek request interrupts the current loop.
     */
    private fun addWritingExercise(exercise: ExerciseInfo) {
        exerciseWidget = HandWritingView(this)
        exerciseWidget?.completeCallback = {
            val score = exerciseWidget?.getScore() ?: 50
            val exerciseTime = exerciseWidget?.getExerciseTime() ?: 0
            presenter.reportExerciseScore(score, exerciseTime, exercise.exerciseId)
            exoVideoView.onPause()
        }
        exerciseWidget?.seekToCallback = {
            exoVideoView.interruptCurrentLoop()
        }

        // The player's x offset is passed so the widget can line up with the video, which may not
        // start at the screen edge.
        exerciseWidget?.attachToWindow(exercise, exoVideoView.x)
    }

    /**
     * Same scoring and seek callbacks as the writing exercise; only the widget type differs.
     */
    private fun addChoiceExercise(exercise: ExerciseInfo) {
        exerciseWidget = MultipleChoiceLayout(this)
        exerciseWidget?.completeCallback = {
            val score = exerciseWidget?.getScore() ?: 50
            val exerciseTime = exerciseWidget?.getExerciseTime() ?: 0

            presenter.reportExerciseScore(score, exerciseTime, exercise.exerciseId)
            exoVideoView.onPause()
        }
        exerciseWidget?.seekToCallback = {
            exoVideoView.interruptCurrentLoop()
        }
        exerciseWidget?.attachToWindow(exercise, exoVideoView.x)
    }

    private fun addRecordingExercise(exercise: ExerciseInfo) {
        val recordingLayout = RecordingLayout(this)
        exercise.recordTime?.run {
            // recordTime is divided by 1000f, e.g. 5000 becomes 5.0f.
            recordingLayout.setRecordTime(this.div(1000f))
        }
        if (!exercise.imageUri.isNullOrEmpty()) {
            recordingLayout.setImageUri(exercise.imageUri)
        }
        if (!exercise.evaluateContent.isNullOrEmpty()) {
            recordingLayout.setEvaluateContent(exercise.evaluateContent)
        }

        exercise.starRule?.run {
            // run is inline, so this return leaves addRecordingExercise itself: with fewer than
            // two star values the widget is never assigned, wired or shown.
            if (size < 2) {
                return
            }

            // The cast needs the list to be an ArrayList at runtime, or it throws
            // ClassCastException.
            recordingLayout.starRule = this as ArrayList<Int>
        }

        exerciseWidget = recordingLayout
        exerciseWidget?.completeCallback = {
            val score = exerciseWidget?.getScore() ?: 50
            val exerciseTime = exerciseWidget?.getExerciseTime() ?: 0
            presenter.reportExerciseScore(score, exerciseTime, exercise.exerciseId)
            exoVideoView.onPause()
        }
        exerciseWidget?.seekToCallback = {
            exoVideoView.interruptCurrentLoop()
        }
        // Unlike the other two widgets, this layout is added straight to the window's content
        // frame.
        window.findViewById<FrameLayout>(android.R.id.content).addView(recordingLayout)
    }

    override fun onLearnFinished() {
        // Reports completion, then posts the app-wide event and the tracking event.
        presenter.reportComplete(lessonInfo.userLessonId)
        DadaEventHelper.post("lesson_finished")
        TrackHelper.sendGaEvent("美语课", "完成", "${unitName}_${lessonInfo.lessonId}")
    }

    private fun hideBottomUiMenu() {
        val window = window
        val decorView = window.decorView
        // Hides the status and navigation bars with sticky immersive mode; onResume sets this
        // again each time.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    override fun onBackPressed() {
        if (isLoadingVisible) {
            super.onBackPressed()
        } else {
            handleVideoViewPauseWithFlag()
            // The video is paused with the flag set first. Continuing clears the flag and resumes;
            // leaving saves progress before the default back handling ends the activity.
            DialogHelper.showLessonExitDialog(this, callBack = { continueLearn ->
                if (continueLearn) {
                    handleVideoViewResumeClearFlag()
                } else {
                    saveProgress()
                    super.onBackPressed()
                }
            })
        }
    }

    private fun handleVideoViewPauseWithFlag() {
        handleVideoViewPauseOrResume(true)
        // Pause first, then block resumes; a resume arriving in between is still blocked by the
        // pause call order.
        allowResume = false
    }

    private fun handleVideoViewResumeClearFlag() {
        // The flag must be cleared before resuming, or the resume would be ignored.
        allowResume = true
        handleVideoViewPauseOrResume(false)
    }

    private fun saveProgress() {
        val userLessonId = userLessonId
        val exoVideo = exoVideoView
        val currentPosition = exoVideo.getProgress()
        // The exit event is sent only before 95% of the video, e.g. 540000 of 600000 ms (0.9)
        // sends it and 570000 (0.95) does not.
        if (exoVideo.getProgress().toDouble() / exoVideo.getDuration() < 0.95) {
            TrackHelper.sendGaEvent("美语课", "退出", "${unitName}_${lessonInfo.lessonId}")
        }
        // The range runs from the smaller of the helper's start and end up to one past its last
        // position.
        val startMs = min(FilePathHelper.LessonVideoHelper.getStartMs(), FilePathHelper.LessonVideoHelper.getEndMs())
        val endMs = FilePathHelper.LessonVideoHelper.getLastPosition() + 1
        // inside the current exercise segment, store a position shortly before it starts
        val savedPosition = if (startMs <= currentPosition && endMs >= currentPosition) {
            // E.g. with getStartMs() at 60000 and the position inside the range, 59000 is stored,
            // so resuming replays the lead-in to the exercise.
            FilePathHelper.LessonVideoHelper.getStartMs() - 1000
        } else {
            currentPosition
        }

        // Read back by the loading listener and parsed in showContinueDialog.
        propertyPreference.saveLessonProgress(userLessonId, savedPosition.toString())
    }

    private fun handleVideoViewPauseOrResume(pause: Boolean) {
        exoVideoView?.let {
            if (pause) {
                it.onPause()
            } else if (allowResume) {
                it.onResume()
            }
        }
    }

    override fun finish() {
        super.finish()
        if (downloadStarted) {
            // Only a lesson whose download completed is quit, matching downloadStarted.
            presenter.quitLesson(lessonInfo.lessonId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The current loop is interrupted before the player is destroyed; the voice engines
        // started in onCreate are released last.
        exoVideoView.interruptCurrentLoop()
        exoVideoView.onDestroy()

        presenter.onDestroy()
        EvaluateHelper.releaseEngines()
    }

    /**
     * These contract callbacks do nothing, so saved progress, token problems and errors from the
     * presenter get no visible response here.
     */
    override fun onProgressSaved() {
    }

    override fun onTokenInvalid() {
    }

    override fun showErrorMessage(message: String) {

    }

    override fun showErrorMessageDialog(error: ApiResponseError) {

    }

    override fun onError(errorMsg: String) {

    }
}
