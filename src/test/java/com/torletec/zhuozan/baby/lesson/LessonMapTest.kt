/*
 * Exercises LessonListActivity for unit u1 under Robolectric, with StandIn set up and closed
 * around each test. Every test but the last signs in with its own phone number. openMap builds the
 * map and waits for its two pages; lesson finds a lesson view by its id tag; icon reads the
 * resource a lesson's icon drawable was made from. finish drives
 * LessonVideoPresenter.reportComplete directly and reads the outcome back through
 * LessonRepository.getReport, so lessons can be finished before a map opens or while one is open.
 * A map is paused and resumed before its changed state is checked. installWeChat and a direct
 * WXEntryActivity.onResp call play WeChat's side of a share.
 */
package com.torletec.zhuozan.baby.lesson

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.SoundPool
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity
import com.torletec.zhuozan.baby.lesson.activity.LessonVideoActivity
import com.torletec.zhuozan.baby.lesson.activity.LessonVideoContract
import com.torletec.zhuozan.baby.lesson.activity.LessonVideoPresenter
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BoxView
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.LessonView
import com.torletec.zhuozan.baby.wxapi.WXEntryActivity
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * The 美语课 unit map (/page/home/unitMap) against the stand-in: lesson states from the server,
 * a finish report that unlocks the next lesson, the unit's reward box, and a lesson opened by
 * sharing the growth diary.
 */
@RunWith(RobolectricTestRunner::class)
class LessonMapTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    private fun openMap(): ActivityController<LessonListActivity> {
        val map = Robolectric.buildActivity(LessonListActivity::class.java, Intent().putExtra("unitId", "u1")).setup()
        // Unit u1 is expected to have two pages; lessons are looked up only after both are there.
        StandIn.waitUntil { map.get().findViewById<ViewPager>(R.id.viewPager).adapter?.count == 2 }
        return map
    }

    /**
     * findViewWithTag returns null while a lesson's page is not built, so callers use ?. while a
     * map reloads.
     */
    private fun lesson(map: ActivityController<LessonListActivity>, id: String) =
            map.get().findViewById<ViewPager>(R.id.viewPager).findViewWithTag<LessonView>(id)

    /**
     * createdFromResId identifies an icon by the resource its drawable came from, which the lock
     * and complete checks compare.
     */
    private fun icon(lesson: LessonView) = shadowOf(lesson.findViewById<AppCompatImageView>(R.id.iconImageView).drawable).createdFromResId

    /** The lesson video's own presenter sends the finish report, as at the end of a lesson. */
    private fun finish(userLessonId: String): IelReportData? {
        // A report that no map took, from a screen before this one, is not this finish's.
        LessonRepository.getReport(userLessonId)
        // showErrorMessage is the only callback that keeps anything. A message there ends the wait
        // with no report, which is how a refused finish returns null.
        val errors = mutableListOf<String>()
        LessonVideoPresenter(object : LessonVideoContract.View {
            override fun onDownloadStarted() {}
            override fun onDownloadProgressChanged(progress: Long?, totalLength: Long?) {}
            override fun onDownloadCompleted() {}
            override fun showNetworkTrafficDialog(callback: () -> Unit) {}
            override fun onProgressSaved() {}
            override fun onError(errorMsg: String) {}
            override fun onTokenInvalid() {}
            override fun showErrorMessage(message: String) { errors += message }
            override fun showErrorMessageDialog(error: ApiResponseError) {}
        }).reportComplete(userLessonId)
        var report: IelReportData? = null
        // Either an error or a stored report ends the wait. When a report is found, also captures
        // it into report.
        StandIn.waitUntil { errors.isNotEmpty() || LessonRepository.getReport(userLessonId)?.also { report = it } != null }
        return report
    }

    @Test
    fun theMapShowsTheServersLessonsAndAFinishedLessonOpensTheNext() {
        StandIn.signInNewAccount("13700000301")
        val map = openMap()
        assertEquals("Unit 1 Hello", map.get().findViewById<TextView>(R.id.unitTextView).text.toString())
        // Before any finish, l11 has the bubble, l12 has the lock icon, and the unit's box is
        // LOCKED.
        assertTrue(lesson(map, "l11").shouldShowBubbleView())
        assertEquals(R.mipmap.ael_pic_lock, icon(lesson(map, "l12")))
        assertEquals(BoxState.LOCKED, map.get().findViewById<BoxView>(R.id.box_view_id).state)

        // The first finish of l11 gets 20; the repeat below gets 10.
        assertEquals(20, finish("l11")!!.gotCoinNum)
        // Pause then resume, after which the map is expected to show l12 opened and l11 completed.
        map.pause().resume()
        StandIn.waitUntil { lesson(map, "l12")?.shouldShowBubbleView() == true }
        assertFalse(lesson(map, "l11").shouldShowBubbleView())
        assertEquals(R.mipmap.ael_pic_learn_complete, icon(lesson(map, "l11")))
        // Only the next lesson opens; l13 stays locked.
        assertEquals(R.mipmap.ael_pic_lock, icon(lesson(map, "l13")))
        // A second finish of the same lesson brings fewer coins.
        assertEquals(10, finish("l11")!!.gotCoinNum)

        // The voice pack fetched on this visit plays the unit's sound on the next.
        val pack = LessonDownloadHelper.getLessonFile("sound", "voice")
        // The map is closed only once the pack is complete, so the next openMap finds it.
        StandIn.waitUntil { LessonDownloadHelper.isComplete(pack) }
        map.pause().stop().destroy()
        openMap()
        // soundPoolMulti is read by reflection from SoundPoolManager's static field; get(null)
        // needs it to be static.
        val sounds = shadowOf(SoundPoolManager::class.java.getDeclaredField("soundPoolMulti").apply { isAccessible = true }.get(null) as SoundPool)
        // The path is spelled Unit1.mp3 here. notifyPathLoaded and wasPathPlayed match the exact
        // path string.
        sounds.notifyPathLoaded(File(pack, "Unit1.mp3").path, true)
        assertTrue(sounds.wasPathPlayed(File(pack, "Unit1.mp3").path))
    }

    @Test
    fun swipingBetweenTheMapsTwoUnitsShowsTheButtonToTheOther() {
        StandIn.signInNewAccount("13700000305")
        val screen = openMap().get()
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // false turns off the smooth scroll, so the page changes within the call.
        pager.setCurrentItem(1, false)
        // On the last of the two pages only previousBtn shows; back on page 0 only nextBtn does.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.previousBtn, R.id.nextBtn).map { screen.findViewById<View>(it).visibility })
        pager.setCurrentItem(0, false)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.previousBtn, R.id.nextBtn).map { screen.findViewById<View>(it).visibility })
    }

    @Test
    fun aLockedLessonCannotBeFinished() {
        StandIn.signInNewAccount("13700000302")
        // Finished before any map opens: l13 is refused, so finish returns null, and the map still
        // shows l11 as next and l13 locked.
        assertNull(finish("l13"))
        val map = openMap()
        assertTrue(lesson(map, "l11").shouldShowBubbleView())
        assertEquals(R.mipmap.ael_pic_lock, icon(lesson(map, "l13")))
    }

    @Test
    fun theBoxOpensOnceTheUnitIsDone() {
        StandIn.signInNewAccount("13700000303")
        // All three lessons are finished before the map opens, so it loads with the box UNLOCKED.
        listOf("l11", "l12", "l13").forEach { finish(it) }
        val map = openMap()
        val box = map.get().findViewById<BoxView>(R.id.box_view_id)
        assertEquals(BoxState.UNLOCKED, box.state)
        box.performClick()
        // The box then rocks without end until the coin dialog closes, so only the server is watched.
        var tries = 0
        // Polls the server's coin count every 50 ms for the total written as 20 + 20 + 20 + 30 =
        // 90. check runs ++tries first, so it fails on the 200th pass, after 199 sleeps, about 10
        // s.
        while (ApiService.getMyUserInfo().blockingFirst().data!!.coinNum != 20 + 20 + 20 + 30) {
            check(++tries < 200) { "the box was not opened" }
            Thread.sleep(50)
        }
    }

    @Test
    fun aForceShareLessonOpensOnceTheGrowthDiaryIsShared() {
        StandIn.signInNewAccount("13700000304")
        // The three lessons are finished first, as in the box test.
        listOf("l11", "l12", "l13").forEach { finish(it) }
        // Installed before the share, since the wait below looks for a start into the
        // com.tencent.mm package.
        installWeChat()
        val map = openMap()
        // The result of StandIn.shownOn is later searched for "GotCoinAnimDialog".
        val shown = StandIn.shownOn(map.get())
        // Clicking l21 at this point opens GrowthDiaryDialog rather than the lesson.
        lesson(map, "l21").performClick()
        var diary: View? = null
        // also captures the view once the dialog has one. as? gives null for any fragment of
        // another type.
        StandIn.waitUntil { (map.get().supportFragmentManager.findFragmentByTag("GrowthDiaryDialog") as? DialogFragment)?.view?.also { diary = it } != null }
        // single() needs exactly one view with that text.
        ArrayList<View>().also { diary!!.findViewsWithText(it, "分享成长日记", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        StandIn.shareTo(0)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }
        // WeChat answers the share through the app's WXEntryActivity.
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        StandIn.waitUntil { "GotCoinAnimDialog" in shown }
        // 70 in all: the expression adds 10 to the three finishes' 20 each.
        assertEquals(20 + 20 + 20 + 10, ApiService.getMyUserInfo().blockingFirst().data!!.coinNum)

        // Kept so the wait below can require a different object tagged l21, so the view from
        // before the reload is not taken.
        val shareLesson = lesson(map, "l21")
        map.pause().resume()
        StandIn.waitUntil { lesson(map, "l21").let { it != null && it !== shareLesson } }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Clears earlier starts, WeChat's included, so the next peek sees only the start from this
        // click.
        app.clearNextStartedActivities()
        lesson(map, "l21").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // After the share, the click opens LessonVideoActivity instead of the diary.
        assertEquals(LessonVideoActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    /** Puts WeChat, signed as its SDK checks, on the phone. */
    private fun installWeChat() {
        // Read by reflection from the SDK's own static field, so the installed package carries the
        // value the SDK compares against.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
                .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    @Test
    fun signedOutTheMapBringsLoginBack() {
        // No sign-in in this test; only the LoginActivity start is checked.
        Robolectric.buildActivity(LessonListActivity::class.java, Intent().putExtra("unitId", "u1")).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        assertEquals("com.torletec.zhuozan.baby.login.activity.LoginActivity", app.nextStartedActivity.component!!.className)
    }
}
