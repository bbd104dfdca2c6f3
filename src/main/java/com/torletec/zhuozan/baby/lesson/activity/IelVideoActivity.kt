/*
 * Plays a downloaded lesson video full screen and overlays a question view whenever the playback
 * position reaches an exercise known to NaelCache. In onCreate the presenter either prepares the
 * lesson or downloads the video first, with byte progress shown in loadingView. When the loading
 * view stops, playback starts fresh or after a continue dialog. Answers seek past the question and
 * report a score. Finishing the video reports stars and coins, and exiting saves a resume
 * position. All pause and resume requests go through handleVideoViewPauseOrResume, and the
 * allowResume flag keeps playback stopped while a dialog is open.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.EvaluateHelper
import com.torletec.zhuozan.baby.lesson.IelPartLearnController
import com.torletec.zhuozan.baby.lesson.IelProgressController
import com.torletec.zhuozan.baby.lesson.LessonVideoCache
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.provider.IelPartDataProvider
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.baby.lesson.nael.NaelRule
import com.torletec.zhuozan.baby.lesson.nael.NaelSubject
import com.torletec.zhuozan.baby.lesson.nael.choice.NaelChoice
import com.torletec.zhuozan.baby.lesson.nael.coloring.ColoringQuestionView
import com.torletec.zhuozan.baby.lesson.nael.drag.DragQuestionView
import com.torletec.zhuozan.baby.lesson.widgets.StarAndRewardView
import com.torletec.zhuozan.baby.lesson.widgets.recording.IelSpeech
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.LoopVideoSegmentEvent
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.IelExerciseInfo
import kotlinx.android.synthetic.main.activity_iel_video.*

class IelVideoActivity : BaseActivity(), IelVideoContract.View, LoopVideoSegmentEvent {

    // The question view currently shown; it is replaced each time showQuestionAt finds an exercise
    // and receives touch down/up from dispatchTouchEvent.
    private var nealSubject: NaelSubject? = null
    // Set only once playback of the downloaded file begins; finish reports a part exit only when
    // it is true.
    private var isSubmitted: Boolean = false
    private lateinit var partId: String
    private lateinit var unitName: String
    // Makes the completion handler run its report once, and stops onDestroy from calling
    // onPartExit after a completed part.
    private var completed = false
    private var ielExerciseInfo: IelExerciseInfo? = null

    private var presenter: IelVideoContract.Presenter = IelVideoPresenter(this)
    // While false, resume requests from lifecycle callbacks are ignored, so onResume cannot
    // restart the video under an open dialog.
    @Volatile
    private var allowResume: Boolean = true

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    override fun showErrorMessage(message: String) {
    }

    override fun startLesson() {
        presenter.prepareLesson(unitName, partId)
    }

    override fun onDownloadProgressChanged(currentBytes: Long?, totalBytes: Long?) {
        // Assumes totalBytes is non-null whenever currentBytes is.
        currentBytes?.let { updateLoadingView(it, totalBytes!!) }
    }

    override fun onDownloadCompleted() {
        playDownloadedVideo()
    }

    override fun showNetworkTrafficDialog(callback: () -> Unit) {

        DialogHelper.showNetworkTrafficDialog(this, R.string.lesson_network_positive_button, R.string.lesson_download_network_alert_message) {
            callback()
        }
    }

    private fun updateLoadingView(currentBytes: Long, totalBytes: Long) {
        loadingView.updateProgress(currentBytes, totalBytes)
    }

    private fun isLoadingVisible(): Boolean {
        return loadingView.visibility == View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_iel_video)
        partId = intent.getStringExtra("partId")
        ielExerciseInfo = NaelCache.loadExerciseInfo(partId)
        unitName = intent.getStringExtra("unitName")
        initExoPlayer(intent.getIntExtra("status", 2))
        // Runs when loading ends. A positive saved progress means an earlier session stopped
        // midway, so playback and the timer are held until the user decides.
        loadingView.setOnStopListener {
            loadingView.visibility = View.GONE
            btnClose.visibility = View.GONE
            var progress = IelProgressController.getProgress(partId)
            Log.e("IelVideoActivity", "startLesson,progress:$progress")
            if (progress > 0) {
                handleVideoViewPauseWithFlag()
                NaelCache.pauseTimer()
                showContinueDialog(progress)
            } else {
                // Fresh start: loop segments are registered from position 0 and playback begins.
                ielVideoView.addLoopSegments(NaelCache.getLoopSegments(0L), this)
                ielVideoView.onResume(true)
            }
        }
        // A cached video skips the download; otherwise the presenter downloads it and
        // onDownloadCompleted starts playback.
        if (LessonVideoCache.isDownloaded(unitName, partId)) {
            presenter.prepareLesson(unitName, partId)
        } else {
            presenter.downloadVideo(unitName, partId)
        }
        NaelCache.setUnit(unitName)
        NaelCache.setPart(partId)
        EvaluateHelper.initVoiceEngines()
    }

    private fun showContinueDialog(progress: Long) {
        DialogHelper.showLessonContinueDialog(this@IelVideoActivity) { isContinue ->
            if (isContinue) {
                // Continuing makes the saved position the cache's start time and seeks there.
                // Declining wipes the part's cached answers, so completion falls back to 3 stars
                // and 0 coins unless new answers are recorded.
                NaelCache.setStartMs(progress)
                ielVideoView.seekTo(progress)
            } else {
                NaelCache.clearPart(partId)
                ielExerciseInfo?.ielExerciseInfo?.clear()
            }
            // Loop segments are registered from the position after any seek, and then the pause
            // flag is cleared.
            ielVideoView.addLoopSegments(NaelCache.getLoopSegments(ielVideoView.getProgress()), this)
            handleVideoViewResumeClearFlag()
        }
    }

    private fun handleVideoViewPauseWithFlag() {
        handleVideoViewPauseOrResume(true)//暂停视频
        allowResume = false//设置视频不自动继续播放的标记
    }

    private fun handleVideoViewResumeClearFlag() {
        allowResume = true//取消视频不自动继续播放的标记
        handleVideoViewPauseOrResume(false)//继续播放视频
    }

    fun playDownloadedVideo() {
        isSubmitted = true
        playVideo(getVideoPath())
    }

    private fun getVideoPath(): String {
        val videoFile = LessonVideoCache.getVideoFile(unitName, partId)
        // The file name is the last path piece of the part's primaryContent, kept with its leading
        // slash. For ".../x/lesson.mp4" this gives "<dir>/lesson.mp4"; a null primaryContent
        // leaves the path ending in "/".
        return "${videoFile.path}/${getNameWithSuffix(IelPartDataProvider.getPartInfo(partId)?.primaryContent)}"
    }

    private fun getNameWithSuffix(videoUrl: String?) = videoUrl?.substring(videoUrl.lastIndexOf('/')) ?: ""

    // The view width is set to 16:9 of the screen height, e.g. 1080 * 16 / 9 = 1920.
    private fun initExoPlayer(newIelStatus: Int) {
        //设置videoView的宽度
        ielVideoView.layoutParams.width = DisplayUtils.getScreenHeight(this) * 16 / 9
        ielVideoView.initConfig("", true, false)
        ielVideoView.setupVideoView()
        // Mirrors the player's own pause state onto the cache timer.
        ielVideoView.pauseListener = { isPaused ->
            if (isPaused) {
                NaelCache.pauseTimer()
            } else {
                NaelCache.resumeTimer()
            }
        }
        ielVideoView.onPlayCompleted {
            if (completed) {
                return@onPlayCompleted
            }
            completed = true

            IelProgressController.removeLessonProgress(partId)
            NaelCache.clearPart(partId)
            // The star score is the integer average of scoreAdjust over the recorded exercises,
            // and coins are their sum. For 80, 90 and 100 this gives 270 / 3 = 90 and NaelRule
            // maps 90 to stars. With no exercise info, or an empty map, 3 stars and 0 coins are
            // reported.
            ielExerciseInfo?.takeIf { it.ielExerciseInfo.isNotEmpty() }?.let { exerciseInfo ->
                val scoreAdjust = exerciseInfo.ielExerciseInfo
                        .asSequence()
                        .sumBy { it.value.scoreAdjust }
                val coinNum = exerciseInfo.ielExerciseInfo
                        .asSequence()
                        .sumBy { it.value.coinNum }
                val score = scoreAdjust / exerciseInfo.ielExerciseInfo.size
                val starNum = NaelRule.getStarByScore(score)
                logStarEvent(starNum)
                presenter.reportComplete(partId, starNum, coinNum)
            } ?: run {
                logStarEvent(3)
                presenter.reportComplete(partId, 3, 0)
            }
        }
        ielVideoView.exitEvent = {
            onBackPressed()
        }
        ielVideoView.isPlaying = false
    }

    private fun logStarEvent(star: Int) {
        val gaLabel = "${IelPartLearnController.getGaLabel(partId)}-star_$star"
        TrackHelper.sendGaEvent("新美语课", "获得星级", gaLabel)
    }

    private fun playVideo(videoPath: String) {
        ielVideoView.play(Uri.parse(videoPath))
    }


    // Back during loading closes at once. Otherwise the video is held paused, and the exit dialog
    // decides between resuming and saving progress before closing.
    override fun onBackPressed() {
        if (isLoadingVisible()) {
            super.onBackPressed()
            return
        }
        handleVideoViewPauseWithFlag()
        DialogHelper.showLessonExitDialog(this@IelVideoActivity) { isContinue ->
            if (isContinue) {
                handleVideoViewResumeClearFlag()
            } else {
                saveLessonProgress()
                super.onBackPressed() //关闭视频
            }
        }
    }

    /**
     * 保存课程当前进度
     */
    private fun saveLessonProgress() {

        // If the position lies between min(start, end) and loopEnd + 1, or every exercise is done,
        // the saved value is start minus one second. For start 30000, end 35000, loopEnd 40000 and
        // position 38000, 29000 is stored. Otherwise the raw position is saved, as a string.
        var saveProgress = ielVideoView.getProgress()
        val min = Math.min(NaelCache.getStartMs(), NaelCache.getEndMs())
        val max = NaelCache.getLoopEndMs() + 1
        if (min <= saveProgress && max >= saveProgress || NaelCache.isFinishedAll()) {
            saveProgress = NaelCache.getStartMs() - 1000//退出时，如果刚做个题，或者全部做完，保存当前进度退到上一题之前
        }
        IelProgressController.saveProgress("$saveProgress", partId)
    }

    override fun onResume() {
        super.onResume()
        handleVideoViewPauseOrResume(false)
    }

    override fun onPause() {
        super.onPause()
        handleVideoViewPauseOrResume(true)
    }

    // Pausing always stops the video and the timer; resuming does both only while allowResume is
    // true.
    private fun handleVideoViewPauseOrResume(isPause: Boolean) {
        ielVideoView?.let {
            if (isPause) {
                it.onPause()//保证视频暂停
                NaelCache.pauseTimer()  //视频停止时，暂停计时
            } else if (allowResume) {
                it.onResume()//只有允许继续播放，才进行播放
                NaelCache.resumeTimer()  //视频播放时，如答题框弹出场景，继续计时
            }
        }
    }

    // Touch down/up reach the current question first. The event is still dispatched normally, and
    // its result is returned unchanged.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> nealSubject?.onTouchDown()
            MotionEvent.ACTION_UP -> nealSubject?.onTouchUp()
        }
        return super.dispatchTouchEvent(ev)
    }

    // Releases the cache and ends any active loop after the activity is marked finishing. A part
    // exit is reported only if the downloaded video was played.
    override fun finish() {
        super.finish()
        NaelCache.release()
        ielVideoView.interruptCurrentLoop()
        if (isSubmitted) presenter.reportExitPart(partId)
    }

    // Calls onPartExit only if the video never reached completion.
    override fun onDestroy() {
        super.onDestroy()
        if (!completed) {
            IelPartLearnController.onPartExit(partId)
        }
        ielVideoView.onDestroy()
        presenter.onDestroy()
        EvaluateHelper.releaseEngines()
    }

    // Shows the star and coin result; when its animation ends the activity finishes and the part
    // is marked completed.
    override fun onReportCompleteFinished(star: Int, res: IelReportData) {
        NaelCache.onReportDone()
        val view = StarAndRewardView(this)
        view.gotCoinNum = res.gotCoinNum
        view.starNum = star
        view.allCoinNum = res.allCoinNum
        view.onStarAndRewardComplete = {
            finish()
            IelPartLearnController.onPartCompleted(partId)
        }
        view.show()
    }

    override fun onError(errorMsg: String) {
    }

    override fun onSegmentStart(startMs: Long) {
    }

    override fun onNextSegment() {
    }

    override fun onLearnFinished() {
    }

    override fun onDownloadStarted() {

    }

    override fun onTokenInvalid() {

    }

    // Each position update may open a question and is also pushed to the cache's progress
    // callback.
    override fun onPositionChanged(position: Long) {
        showQuestionAt(position)
        updateProgress(position)
    }

    private fun updateProgress(newProgress: Long) {
        NaelCache.getProgressCallback()(newProgress)
    }

    // Types 0 to 3 build speech, drag, choice and coloring views, each given the same answer
    // callback. An unknown type only logs, so the previous view, if any, still gets the part id
    // and exercise info below.
    private fun showQuestionAt(newProgress: Long) {
        val exercise = NaelCache.getExerciseAt(newProgress)
        exercise?.let {
            when (it.type) {
                0 -> nealSubject = IelSpeech(this, ielVideoView.width, ielVideoView.height).apply {
                    setAnswerCallback(createAnswerCallback(it.qId, it.resumeTime))
                    setExercise(it)
                }
                1 -> nealSubject = DragQuestionView(this, ielVideoView.width, ielVideoView.height).apply {
                    setAnswerCallback(createAnswerCallback(it.qId, it.resumeTime))
                    setExercise(it)
                }
                2 -> nealSubject = NaelChoice(this, ielVideoView.width, ielVideoView.height).apply {
                    setAnswerCallback(createAnswerCallback(it.qId, it.resumeTime))
                    setExercise(it)
                }
                3 -> nealSubject = ColoringQuestionView(this, ielVideoView.width, ielVideoView.height).apply {
                    setAnswerCallback(createAnswerCallback(it.qId, it.resumeTime))
                    setExercise(it)
                }
                else -> Log.e("IelVideoActivity", "Not support question type.")
            }
            nealSubject?.setPartId(partId)
            nealSubject?.setExerciseInfo(ielExerciseInfo)
        }
    }

    // A resumeTime equal to the duration seeks one second past it; any other value seeks to
    // resumeTime itself. The score and answer time then go to the presenter under the question id.
    private fun createAnswerCallback(qId: String, resumeTime: Long): (score: Int, answerTime: Int) -> Unit {
        return { score, answerTime ->
            // 答案回调
            ielVideoView.onPause()
            if (resumeTime == ielVideoView.getDuration()) {
                ielVideoView.seekTo(resumeTime + 1000)
            } else {
                ielVideoView.seekTo(resumeTime)
            }
            // The question's loop ends: playback goes on from the resume point.
            ielVideoView.interruptCurrentLoop()
            presenter.reportExerciseScore(qId, score, answerTime)
        }
    }

}
