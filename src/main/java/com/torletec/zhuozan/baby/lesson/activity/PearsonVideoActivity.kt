/*
 * Plays one part's video with the screen kept on and reports entry to the part before playback
 * starts. The first completion either finishes at once for a trial, or reports completion through
 * the presenter, which calls back onReportCompleteFinished. On destroy it always reports the exit
 * with the time spent, and tells PartLearnController the part was left only if it never completed.
 * The completed flag makes completion run once and separates leaving from finishing.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.os.Bundle
import android.view.WindowManager
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.PartLearnController
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_pearson_video.*

/**
 * The video of a Pearson part (extras partId, videoUrl, isDemoLesson, status). Watched to the
 * end, the part is reported learned (not for a trial) and the list goes on.
 */
class PearsonVideoActivity : BaseActivity(), PearsonVideoContract.View {

    private val presenter: PearsonVideoContract.Presenter = PearsonVideoPresenter(this)
    private lateinit var partId: String
    private var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_pearson_video)
        // A missing partId becomes an empty string.
        partId = intent.getStringExtra("partId").orEmpty()
        exoVideoView.setupVideoView()
        exoVideoView.exitEvent = { onBackPressed() }
        exoVideoView.onPlayCompleted {
            // Further completion callbacks are ignored.
            if (completed) return@onPlayCompleted
            completed = true
            // A trial finishes without reporting. completed is already true, so onDestroy does not
            // report it as left.
            if (intent.getBooleanExtra("isDemoLesson", false)) {
                finish()
            } else {
                presenter.reportComplete(partId)
            }
        }
        startLesson()
    }

    // Records the entry time before playback starts, so the reported duration includes loading
    // time.
    override fun startLesson() {
        presenter.reportEnterPart(partId)
        exoVideoView.play(intent.getStringExtra("videoUrl").orEmpty())
    }

    override fun onReportCompleteFinished() {
        // finish only schedules closing, so onPartCompleted still runs while this activity is
        // alive.
        finish()
        PartLearnController.onPartCompleted(partId)
    }

    override fun onResume() {
        super.onResume()
        exoVideoView.onResume()
    }

    override fun onPause() {
        super.onPause()
        exoVideoView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!completed) {
            PartLearnController.onPartExit(partId)
        }
        // Sent in every case, whether the part was completed, a trial or left early.
        presenter.reportExitPart(partId)
        exoVideoView.onDestroy()
        // The exit request is not added to the presenter's disposable, so disposing here does not
        // cancel it.
        presenter.onDestroy()
    }

    override fun showErrorMessage(message: String) = Unit

    override fun showErrorMessageDialog(error: ApiResponseError) = Unit
}
