package com.torletec.zhuozan.baby.lesson

import android.Manifest
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity
import com.torletec.zhuozan.baby.lesson.activity.LessonVideoActivity
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.LessonView
import com.torletec.zhuozan.baby.lesson.widgets.choice.MultipleChoiceLayout
import com.torletec.zhuozan.baby.lesson.widgets.recording.RecordingLayout
import com.torletec.zhuozan.baby.lesson.widgets.writing.HandWritingView
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.ExoVideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * A 美语课 lesson opened from its unit map against the stand-in: its read-aloud, choice and writing
 * exercises are answered and reported, and on return the map shows the lesson's coins and growth diary.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FilePictureDecoder::class])
class LessonVideoTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun aLessonsExercisesAreAnsweredAndTheMapRewardsItsEnd() {
        StandIn.signInNewAccount("13700000421")
        StandIn.server.heard.clear()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val map = Robolectric.buildActivity(LessonListActivity::class.java, Intent().putExtra("unitId", "u1")).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 2 }
        pager.findViewWithTag<LessonView>("l11").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        map.pause()
        // The map's endless animations would otherwise run the clock far ahead at each idle: frames follow the clock.
        ShadowChoreographer.setPaused(true)
        // What the host's decoder would say of the served video: it lasts 16 s (its exercises start 5 s apart).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(16000, 0) }
        val lesson = Robolectric.buildActivity(LessonVideoActivity::class.java, app.nextStartedActivity).setup()
        val screen = lesson.get().findViewById<ViewGroup>(android.R.id.content)
        val video = lesson.get().findViewById<ExoVideoView>(R.id.exoVideoView)
        // Each exercise's end pauses the video until the child taps play.
        fun playOnUntil(condition: () -> Boolean) = StandIn.waitUntil {
            if (!video.isPlaying && !lesson.get().isFinishing) lesson.get().findViewById<View>(R.id.exo_play).performClick()
            condition()
        }
        fun children() = (0 until screen.childCount).map(screen::getChildAt)
        fun <T : View> shown(type: Class<T>): T {
            playOnUntil { children().any(type::isInstance) }
            return children().filterIsInstance(type).first()
        }

        StandIn.waitUntil { lesson.get().findViewById<View>(R.id.loadingView).visibility == View.GONE }
        // The read-aloud hears the microphone's silence and ends by itself.
        shown(RecordingLayout::class.java)
        val choice = shown(MultipleChoiceLayout::class.java)
        StandIn.waitUntil { choice.loopStarted }
        // The first option is the answer: a wrong one first costs the choice 20 points.
        fun tap(index: Int) = (choice.getChildAt(index) as ViewGroup).let { option -> (0 until option.childCount).map { option.getChildAt(it) }.first { it.isClickable } }.performClick()
        tap(1); tap(0)
        val writing = shown(HandWritingView::class.java)
        // The letter's check points are fractions of the screen height: two along the first stroke, one for the second.
        val side = DisplayUtils.getScreenHeight(lesson.get()).toFloat()
        fun touch(action: Int, x: Double, y: Double) = writing.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x.toFloat() * side, y.toFloat() * side, 0))
        StandIn.waitUntil { !writing.onInterceptTouchEvent(null) && !writing.isLayoutRequested }
        touch(MotionEvent.ACTION_DOWN, 0.3, 0.75); touch(MotionEvent.ACTION_MOVE, 0.5, 0.3); touch(MotionEvent.ACTION_UP, 0.5, 0.3)
        StandIn.waitUntil { !writing.isLayoutRequested }
        touch(MotionEvent.ACTION_DOWN, 0.35, 0.55); touch(MotionEvent.ACTION_UP, 0.35, 0.55)
        // Each answer is reported when its stars have shone, with its own exercise's score.
        fun reports() = StandIn.server.heard.mapNotNull { Regex("exerciseScore\\?score=(\\d+)&answerTime=\\d+&qId=(\\w+)").find(it)?.groupValues?.let { it[2] + "=" + it[1] } }
        playOnUntil { reports().size == 3 }
        assertEquals(listOf("q111=0", "q112=80", "q113=100"), reports())
        playOnUntil { lesson.get().isFinishing }

        val shown = StandIn.shownOn(map.get())
        lesson.pause().stop().destroy()
        map.resume()
        StandIn.waitUntil { "GotCoinAnimDialog" in shown && "GrowthDiaryDialog" in shown }
        // The server kept the three answers: its unit report counts them once the unit is done.
        listOf("l12", "l13").forEach { LessonApiService.finishLesson(it).blockingFirst() }
        assertEquals(3, LessonApiService.getLearningReport("u1").blockingFirst().data!!.achieve!![0].number)
    }
}
