/*
 * Drives the Pearson lesson screens under Robolectric against StandIn's server. Each test signs in
 * an account, builds an activity, then polls with StandIn.waitUntil until the server's
 * asynchronous answers reach the views. finishPart reports parts done directly through
 * PearsonVideoPresenter, so a test can put the server's progress in a known state without playing
 * any video. A click never launches the next screen here: each test reads the intent that the
 * shadow application recorded and builds that activity from it. setUp and tearDown bracket every
 * test with StandIn.use and StandIn.close.
 */
package com.torletec.zhuozan.baby.lesson

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.lesson.activity.ClockInActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonListActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonPartListActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonVideoActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonVideoContract
import com.torletec.zhuozan.baby.lesson.activity.PearsonVideoPresenter
import com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson.ContainerView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonLessonView
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * The 培生课 map (/page/home/pearsonMap) against the stand-in: a lesson whose parts are all
 * reported finished opens the next lesson on the map; the map's clock-in ranking.
 */
@RunWith(RobolectricTestRunner::class)
class PearsonMapTest {

    /**
     * StandIn.use must run before any screen is built, because every test's sign-in, waits and
     * server reads go through StandIn.
     */
    @Before
    fun setUp() = StandIn.use()

    /**
     * Runs after each test whether it passed or failed, closing what setUp opened.
     */
    @After
    fun tearDown() = StandIn.close()

    /** The part video's own presenter reports the part finished. */
    private fun finishPart(partId: String) {
        // Set by the view callback, which can arrive on a later turn of the looper, so the wait
        // below polls it instead of reading it once.
        var done = false
        // Only onReportCompleteFinished matters here; the other callbacks are left empty, so a
        // server error leaves done false and the wait never succeeds.
        PearsonVideoPresenter(object : PearsonVideoContract.View {
            override fun onReportCompleteFinished() { done = true }
            override fun startLesson() {}
            override fun showErrorMessage(message: String) {}
            override fun showErrorMessageDialog(error: ApiResponseError) {}
        }).reportComplete(partId)
        // The method returns only after the report has landed, so the caller's next server read
        // already sees the part finished.
        StandIn.waitUntil { done }
    }

    @Test
    fun finishingALessonsPartsOpensTheNextLesson() {
        // A new account has no finished parts, which is why only pl1 carries the bubble at first.
        StandIn.signInNewAccount("13700000311")
        val map = Robolectric.buildActivity(PearsonListActivity::class.java, Intent().putExtra("unitId", "p1")).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        // The unit has one pager page, and both lesson tags are found on it.
        StandIn.waitUntil { pager.adapter?.count == 1 }
        // The bubble marks the lesson to take next: before any part is reported it sits on pl1 and
        // not on pl2.
        assertTrue(pager.findViewWithTag<PearsonLessonView>("pl1").shouldShowBubbleView())
        assertFalse(pager.findViewWithTag<PearsonLessonView>("pl2").shouldShowBubbleView())

        // Reporting pp11 and pp12 is what moves the bubble to pl2 below, so the test relies on
        // these being all of pl1's parts.
        finishPart("pp11")
        finishPart("pp12")
        // The test relies on the pause and resume to make the map show the new progress.
        map.pause().resume()
        // The safe call lets the poll keep running while no view tagged pl2 is found.
        StandIn.waitUntil { pager.findViewWithTag<PearsonLessonView>("pl2")?.shouldShowBubbleView() == true }
        assertFalse(pager.findViewWithTag<PearsonLessonView>("pl1").shouldShowBubbleView())
    }

    @Test
    fun theMapsClockInRankingClocksInThroughTheGrowthDiary() {
        StandIn.signInNewAccount("13700000314")
        finishPart("pp11")
        val map = Robolectric.buildActivity(PearsonListActivity::class.java, Intent().putExtra("unitId", "p1")).setup().get()
        StandIn.waitUntil { map.findViewById<ViewPager>(R.id.viewPager).adapter?.count == 1 }
        // The click only records an intent on the shadow application, and the clock-in screen is
        // built from it by hand.
        map.findViewById<View>(R.id.clockInBtn).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(ClockInActivity::class.java, app.nextStartedActivity).setup().get()
        val days = screen.findViewById<TextView>(R.id.clockInNumTv)
        // A new account starts at zero clock-in days.
        assertEquals("0", days.text.toString())
        assertTrue(screen.findViewById<RecyclerView>(R.id.clockInRV).adapter!!.itemCount > 0)

        // Taken before the click, so every dialog shown afterwards is recorded.
        val shown = StandIn.shownOn(screen)
        screen.findViewById<View>(R.id.clockInCl).performClick()
        var diary: View? = null
        // The dialog's root view is captured inside the poll, once its fragment exists and has a
        // view.
        StandIn.waitUntil { (screen.supportFragmentManager.findFragmentByTag("LessonShareDialog") as? DialogFragment)?.view?.also { diary = it } != null }
        diary!!.findViewById<TextView>(R.id.shareBtn).apply { assertEquals("打卡分享", text.toString()) }.performClick()
        // Frames follow the clock, so the coin dialog's count is seen as it runs.
        ShadowChoreographer.setPaused(true)
        StandIn.shareTo(0)
        StandIn.waitUntil { "GotCoinAnimDialog" in shown }
        // It counts up to the account's coins after the clock-in's.
        val coinNum = ApiService.getMyUserInfo().blockingFirst().data!!.coinNum.toString()
        StandIn.waitUntil { (screen.supportFragmentManager.findFragmentByTag("GotCoinAnimDialog") as? DialogFragment)?.view?.findViewById<TextView>(R.id.coinNumTv)?.text.toString() == coinNum }
        // The day count goes from 0 to 1, and the button is then disabled.
        StandIn.waitUntil { days.text.toString() == "1" }
        assertFalse(screen.findViewById<View>(R.id.clockInCl).isEnabled)
        val total = screen.findViewById<RecyclerView>(R.id.clockInTotalRV)
        // The total list's first row must read 1天, matching the single clock-in.
        StandIn.waitUntil { total.getChildAt(0)?.findViewById<TextView>(R.id.userClockDetailTv)?.text.toString() == "1天" }
    }

    @Test
    fun aLessonTheServerRefusesSaysWhy() {
        StandIn.signInNewAccount("13700000315")
        // The server refuses lesson pl404, and the screen shows the server's message as a toast.
        Robolectric.buildActivity(PearsonPartListActivity::class.java,
                Intent().putExtra("lessonId", "pl404").putExtra("lessonName", "Gone")).setup()
        // The toast text comes from the refusal, so the wait passes only once that answer has been
        // handled.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "课程不存在" }
    }

    @Test
    fun aLessonOpensOnlyItsNextPart() {
        StandIn.signInNewAccount("13700000313")
        val screen = Robolectric.buildActivity(PearsonPartListActivity::class.java,
                Intent().putExtra("lessonId", "pl1").putExtra("lessonName", "Hello")).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.parentLayout)
        StandIn.waitUntil { list.childCount > 0 }
        // getPartViewMap keys part views by part id, which is how pp11 and pp12 are picked out
        // below.
        val parts = (list.getChildAt(0) as ContainerView).getPartViewMap()
        parts.getValue("pp12").performClick()
        // Tapping pp12 while pp11 is unfinished is refused with a toast and opens nothing.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("学完前面的部分才能继续哦！", ShadowToast.getTextOfLatestToast())
        parts.getValue("pp11").performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // The first unfinished part opens the part video screen.
        assertEquals(PearsonVideoActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun aPartVideoPlaysToItsEndIsReportedAndTheNextPartOpens() {
        StandIn.signInNewAccount("13700000314")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val map = Robolectric.buildActivity(PearsonListActivity::class.java, Intent().putExtra("unitId", "p1")).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 1 }
        pager.findViewWithTag<PearsonLessonView>("pl1").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val list = Robolectric.buildActivity(PearsonPartListActivity::class.java, app.nextStartedActivity).setup().get()
        val parent = list.findViewById<LinearLayout>(R.id.parentLayout)
        StandIn.waitUntil { parent.childCount > 0 }
        (parent.getChildAt(0) as ContainerView).getPartViewMap().getValue("pp11").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // What the host's decoder would say of the served video: it lasts 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        // The media info provider is set before this screen is built, so its player sees a clip of
        // 1500 ms.
        val video = Robolectric.buildActivity(PearsonVideoActivity::class.java, app.nextStartedActivity).setup().get()
        // The screen finishes by itself once the short clip has played to its end.
        StandIn.waitUntil { video.isFinishing }
        // The server's report is kept, and the list opens the next part (a sung part, a page).
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // finishedCount of 1 shows pp11's report was counted once.
        assertEquals(1, LessonRepository.getReport("pp11")!!.finishedCount)
        // The next part, pp12, opens a page whose url ends with its own partId.
        assertTrue(app.nextStartedActivity.getStringExtra("url")!!.endsWith("/stub/art/trial.html?partId=pp12"))
    }
}
