package com.torletec.zhuozan.baby.lesson

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity
import com.torletec.zhuozan.baby.lesson.activity.IelPartListActivity
import com.torletec.zhuozan.baby.lesson.activity.IelVideoActivity
import com.torletec.zhuozan.baby.lesson.nael.NaelSubject
import com.torletec.zhuozan.baby.lesson.nael.choice.ChoiceItemView
import com.torletec.zhuozan.baby.lesson.nael.coloring.ColoringItemView
import com.torletec.zhuozan.baby.lesson.nael.drag.DragItemView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelPartItemView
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
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * A 新美语课 part's interactive video, opened from its lesson's part list against the stand-in: its
 * questions show at their times and are answered as a child would, each answer is reported with its
 * score, and the end shows the stars and coins the answers won and reports the part.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FilePictureDecoder::class])
class IelVideoTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /** A finger's action on the screen, dx to the right of view's upper middle (the drag's guiding hand glides lower). */
    private fun touch(screen: Activity, view: View, action: Int, dx: Float = 0f) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + view.width / 2f + dx, at[1] + view.height / 4f, 0))
    }

    @Test
    fun aPartsQuestionsAreAnsweredAndReportedAndItsEndShowsTheStarsAndCoinsWon() {
        // Frames come as the clock is stepped: unpaused, each frame moves the clock on, and the map's
        // endless pulses would run it past the video at the first idle.
        ShadowChoreographer.setPaused(true)
        StandIn.signInNewAccount("13700000401")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val pager = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup().get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.findViewWithTag<IelLessonView>("il1") != null }
        pager.findViewWithTag<IelLessonView>("il1").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val parts = Robolectric.buildActivity(IelPartListActivity::class.java, app.nextStartedActivity).setup().get().findViewById<LinearLayout>(R.id.parentLayout)
        StandIn.waitUntil { children(parts).any { it is IelPartItemView } }
        children(parts).first { it is IelPartItemView }.performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // What the host's decoder would say of the served video (and the sounds): it lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // The child says the word: the microphone hears a steady voice, a frame each 100 ms.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(100)
                audioData.fill(3000, offsetInShorts, offsetInShorts + sizeInShorts)
                return sizeInShorts
            }
        })
        StandIn.server.heard.clear()
        // The part's screen is landscape (its manifest entry), as a phone shows it.
        RuntimeEnvironment.setQualifiers("+land")
        val part = Robolectric.buildActivity(IelVideoActivity::class.java, app.nextStartedActivity).setup()
        val screen = part.get()
        val content = screen.findViewById<ViewGroup>(android.R.id.content)
        fun shown(name: String): View {
            StandIn.waitUntil { children(content).any { it.javaClass.simpleName == name } }
            return children(content).first { it.javaClass.simpleName == name }
        }
        fun answered(question: View) = StandIn.waitUntil { question.parent == null }
        fun items(question: View) = children((question as NaelSubject).subjectLayout!!)

        // Speech: the child speaks and the question takes the score of what it heard.
        answered(shown("IelSpeech"))
        // Drag: the apple onto its basket, measured from the basket, which stays (the apple follows the finger).
        val drag = shown("DragQuestionView")
        StandIn.waitUntil { items(drag).any { it.width > 0 } }
        val basket = items(drag).first { it.tag == "slotView" }
        val dx = basket.x - items(drag).first { it.tag == "optionView" && (it as DragItemView).value == "apple" }.x
        touch(screen, basket, MotionEvent.ACTION_DOWN, -dx)
        (4 downTo 0).forEach { touch(screen, basket, MotionEvent.ACTION_MOVE, -dx * it / 5) }
        touch(screen, basket, MotionEvent.ACTION_UP)
        answered(drag)
        // Choice: the apple.
        val choice = shown("NaelChoice")
        items(choice).first { (it as ChoiceItemView).isAnswer }.performClick()
        answered(choice)
        // Coloring: red.
        val coloring = shown("ColoringQuestionView")
        StandIn.waitUntil { items(coloring).any { it.width > 0 } }
        touch(screen, items(coloring).first { it is ColoringItemView && it.isAnswer }, MotionEvent.ACTION_DOWN)

        // Full marks on each answer: three stars and a coin an answer.
        val reward = shown("StarAndRewardView")
        assertEquals("+4", reward.findViewById<TextView>(R.id.rewardGotCoinTextView).text.toString())
        assertEquals(List(3) { R.mipmap.nael_journal_image_stars },
                listOf(R.id.rewardStar1, R.id.rewardStar2, R.id.rewardStar3).map { shadowOf(reward.findViewById<ImageView>(it).drawable).createdFromResId })
        val reports = StandIn.server.heard.mapNotNull { Regex("exerciseScore\\?qId=(\\w+)&score=(\\d+)").find(it)?.groupValues?.drop(1)?.joinToString("=") }
        assertEquals(listOf("iq111=100", "iq112=100", "iq113=100", "iq114=100"), reports)
        assertEquals(1, StandIn.server.heard.count { "newAmerican/finishPart?partId=ip11&star=3&coin=4" in it })
        // Closed, the part's player stops: its timer would go on into the next test.
        part.pause().stop().destroy()
    }

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }
}
