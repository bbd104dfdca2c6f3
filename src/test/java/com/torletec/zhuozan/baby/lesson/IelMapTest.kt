/*
 * Exercises the level-8 lesson map, part list and part video screens under Robolectric, with
 * FilePictureDecoder installed as a shadow and StandIn set up and closed around each test. Each
 * test signs in with a phone number that no other test here uses. Lessons and parts are then found
 * on the ViewPager by tags such as il1. finishPart sends finish reports through IelVideoPresenter
 * directly, without the video screen, and a map is paused and resumed before its changed state is
 * checked. Robolectric starts no activity by itself, so each started intent is taken off the
 * application shadow and built into its screen here.
 */
package com.torletec.zhuozan.baby.lesson

import android.Manifest
import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity
import com.torletec.zhuozan.baby.lesson.activity.IelPartListActivity
import com.torletec.zhuozan.baby.lesson.activity.IelVideoActivity
import com.torletec.zhuozan.baby.lesson.activity.IelVideoContract
import com.torletec.zhuozan.baby.lesson.activity.IelVideoPresenter
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelBubbleView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelPartItemView
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.ExoVideoView
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The 新美语课 map (/page/home/IELLessonMap) against the stand-in: the parts' finish reports open
 * the next lesson, and a part keeps only the coins left to win.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FilePictureDecoder::class])
class IelMapTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /** The interactive video's own presenter reports the part finished. */
    private fun finishPart(partId: String, coin: Int): IelReportData {
        // Filled only by onReportCompleteFinished. finishPart returns only once it is set.
        var report: IelReportData? = null
        // Every other view callback does nothing, so an error report leaves report null and only
        // the wait below notices it.
        IelVideoPresenter(object : IelVideoContract.View {
            override fun startLesson() {}
            override fun onDownloadStarted() {}
            override fun onDownloadProgressChanged(currentBytes: Long?, totalBytes: Long?) {}
            override fun onDownloadCompleted() {}
            override fun showNetworkTrafficDialog(callback: () -> Unit) {}
            override fun onReportCompleteFinished(star: Int, res: IelReportData) { report = res }
            override fun onError(errorMsg: String) {}
            override fun showErrorMessage(message: String) {}
            override fun showErrorMessageDialog(error: ApiResponseError) {}
        }).reportComplete(partId, 3, coin)
        StandIn.waitUntil { report != null }
        return report!!
    }

    @Test
    fun finishingALessonsPartsOpensTheNextLesson() {
        StandIn.signInNewAccount("13700000321")
        val map = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        // Level 8 has one page. The lesson views are looked up by tag only after the adapter is
        // filled.
        StandIn.waitUntil { pager.adapter?.count == 1 }
        // On a new account, il1 starts with its bubble and il2 without one.
        assertTrue(pager.findViewWithTag<IelLessonView>("il1").shouldShowBubbleView())
        assertFalse(pager.findViewWithTag<IelLessonView>("il2").shouldShowBubbleView())

        // Trace with the part's 30 coins: this first finish with 20 gets all 20. The repeat below,
        // again with 20, gets only 30 - 20 = 10.
        assertEquals(20, finishPart("ip11", 20).gotCoinNum)
        // With ip11 and ip12 both reported, il2 is expected to show its bubble once the map is
        // resumed.
        finishPart("ip12", 5)
        // Pause then resume, so the map's resume path runs again before il2 is checked.
        map.pause().resume()
        // The ?. call keeps the wait going while no view tagged il2 is found.
        StandIn.waitUntil { pager.findViewWithTag<IelLessonView>("il2")?.shouldShowBubbleView() == true }
        // Only what is left of the part's 30 coins is given again.
        assertEquals(10, finishPart("ip11", 20).gotCoinNum)

        // The voice pack fetched on this visit plays the unit's sound on the next.
        val pack = LessonDownloadHelper.getLessonFile("sound", "voice")
        // The map is closed only once the pack is complete, so the second map finds it on disk.
        StandIn.waitUntil { LessonDownloadHelper.isComplete(pack) }
        // Fully destroyed before the same level is opened again below.
        map.pause().stop().destroy()
        val again = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        StandIn.waitUntil { again.get().findViewById<ViewPager>(R.id.viewPager).adapter?.count == 1 }
        // soundPoolMulti is a private static field of SoundPoolManager. It is read by reflection
        // after opening access; get(null) works because the field is static.
        val sounds = shadowOf(SoundPoolManager::class.java.getDeclaredField("soundPoolMulti").apply { isAccessible = true }.get(null) as SoundPool)
        // Robolectric's SoundPool loads nothing by itself. notifyPathLoaded reports unit1.mp3 as
        // loaded, and wasPathPlayed then checks that a play of that exact path followed.
        sounds.notifyPathLoaded(File(pack, "unit1.mp3").path, true)
        assertTrue(sounds.wasPathPlayed(File(pack, "unit1.mp3").path))
    }

    @Test
    fun aLessonOpenedFromTheMapShowsItsPartsAndOnlyTheNextOneOpens() {
        StandIn.signInNewAccount("13700000323")
        val map = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 1 }
        // Clicking il1 starts the part list. Its intent is taken and built into
        // IelPartListActivity by hand.
        pager.findViewWithTag<IelLessonView>("il1").performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(IelPartListActivity::class.java, app.nextStartedActivity).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.parentLayout)
        // Counts only IelPartItemView rows, skipping any other children of parentLayout, and waits
        // for exactly two.
        StandIn.waitUntil { (0 until list.childCount).count { list.getChildAt(it) is IelPartItemView } == 2 }
        val parts = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<IelPartItemView>()
        // On this new account the first part is unfinished, so clicking the second is expected to
        // give the toast, not a start.
        parts[1].performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("学完前面的部分才能继续哦！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLessonsBubbleOnTheMapOpensItsParts() {
        StandIn.signInNewAccount("13700000324")
        val map = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 1 }
        // The bubble is a sibling of the lesson view, so it is searched among the children of
        // il1's parent. first throws if none of them is an IelBubbleView.
        val page = pager.findViewWithTag<IelLessonView>("il1").parent as ViewGroup
        (0 until page.childCount).map { page.getChildAt(it) }.first { it is IelBubbleView }.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // Only the started class is checked; the intent is not built into a screen.
        assertEquals(IelPartListActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    /** Back in a part's video offers continue or quit; the part opened again offers the position it was quit at. */
    @Test
    fun backInAPartVideoOffersContinueOrQuitAndReopeningOffersThePosition() {
        StandIn.signInNewAccount("13700000411")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Granted on the application shadow before any screen of the flow is built.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val map = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 1 }
        pager.findViewWithTag<IelLessonView>("il1").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val list = Robolectric.buildActivity(IelPartListActivity::class.java, app.nextStartedActivity).setup()
        val parent = list.get().findViewById<LinearLayout>(R.id.parentLayout)
        // Waits for any part row, then the first one is clicked.
        StandIn.waitUntil { (0 until parent.childCount).any { parent.getChildAt(it) is IelPartItemView } }
        (0 until parent.childCount).map { parent.getChildAt(it) }.first { it is IelPartItemView }.performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // Taken once and kept in part, so both video screens below are built from the same intent.
        val part = app.nextStartedActivity
        // The maps' endless animations would push the clock on: they go before the video plays,
        // and frames come only as the clock moves on.
        list.pause().stop().destroy()
        map.pause().stop().destroy()
        ShadowChoreographer.setPaused(true)
        // What the host's decoder would say of the served video: it lasts 2 minutes and plays after
        // half a second, under the loading view's last second; its first question comes at 1 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 500) }
        // Built from the kept intent while frames are paused.
        val opened = Robolectric.buildActivity(IelVideoActivity::class.java, part).setup()
        val first = opened.get()
        val video = first.findViewById<ExoVideoView>(R.id.ielVideoView)
        // Progress is read only once the loading view is gone.
        StandIn.waitUntil { first.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        // Past 600 ms, beyond the 500 ms delay given to ShadowMediaPlayer, so the video has been
        // playing before back is pressed.
        StandIn.waitUntil { video.getProgress() > 600 }
        // Back adds the fragment tagged InterruptDialog instead of closing the screen.
        first.onBackPressed()
        StandIn.waitUntil { dialogOn(first) != null }
        // Playback is held while the dialog shows.
        assertFalse(video.isPlaying)
        val pausedAt = video.getProgress()
        // confirmView continues playback; the wait below needs progress to move past the paused
        // position.
        dialogOn(first)!!.view!!.findViewById<View>(R.id.confirmView).performClick()
        StandIn.waitUntil { video.getProgress() > pausedAt }
        first.onBackPressed()
        StandIn.waitUntil { dialogOn(first) != null }
        // Read just before quitting. The reopened screen must return to exactly this position.
        val quitAt = video.getProgress()
        // cancelView quits, and the next line expects the activity to be finishing at once.
        dialogOn(first)!!.view!!.findViewById<View>(R.id.cancelView).performClick()
        assertTrue(first.isFinishing)
        // Destroyed so its player stops before the same part is opened again.
        opened.pause().stop().destroy()

        val reopened = Robolectric.buildActivity(IelVideoActivity::class.java, part).setup()
        val again = reopened.get()
        // On reopening, the dialog appears without any back press.
        StandIn.waitUntil { dialogOn(again) != null }
        dialogOn(again)!!.view!!.findViewById<View>(R.id.confirmView).performClick()
        // Runs what the confirm click posted to the main looper before progress is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(quitAt, again.findViewById<ExoVideoView>(R.id.ielVideoView).getProgress())
        reopened.pause().stop().destroy()
    }

    /**
     * Null while no fragment carries the tag. Callers wait for it and then use !!.
     */
    private fun dialogOn(activity: IelVideoActivity) = activity.supportFragmentManager.findFragmentByTag("InterruptDialog") as DialogFragment?
}
