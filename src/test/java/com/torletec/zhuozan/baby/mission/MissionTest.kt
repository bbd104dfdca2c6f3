/*
 * Checks the task tab and the mission API, with one fresh account per test. Balances are read from
 * the server through `coins()`, and task rows are found by their title text. The first test drives
 * the tab's UI. The second calls `ShareReportForMission` and the mission services directly, where
 * 5 for check-in, 10 for sharing and 30 for the chest add up to 45.
 */
package com.torletec.zhuozan.baby.mission

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.mission.model.api.MissionApiService
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The task tab against the stand-in: today's jobs, taking their coins once, the red dot.
 */
@RunWith(RobolectricTestRunner::class)
class MissionTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()


    /**
     * The server's balance, not the app's stored copy.
     */
    private fun coins() = ApiService.getMyUserInfo().blockingFirst().data!!.coinNum

    /** The action button of the task row titled title. */
    private fun button(jobs: LinearLayout, title: String): Button {
        // Throws `NoSuchElementException` when no row has that title.
        val row = (0 until jobs.childCount).map { jobs.getChildAt(it) }.first { it.findViewById<TextView>(R.id.titleTextView).text == title }
        return row.findViewById(R.id.actionButton)
    }

    @Test
    fun theTaskTabListsTodaysJobsAndTakingOneAddsItsCoinsOnce() {
        StandIn.signInNewAccount("13600000041")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab child 2 is the task tab.
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(2).performClick()
        val jobs = main.findViewById<LinearLayout>(R.id.jobsLayout)
        // The tab must list three jobs.
        StandIn.waitUntil { jobs.childCount == 3 }
        // The check-in waits to be taken: the task tab shows its dot.
        val dot = main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(2).findViewById<View>(R.id.redDotTextView)
        StandIn.waitUntil { dot.visibility == View.VISIBLE }
        assertEquals("去完成", button(jobs, "分享一次").text)
        // Sharing has not happened, so its button shows but stays disabled.
        assertFalse(button(jobs, "分享一次").isEnabled)

        button(jobs, "每日签到").performClick()
        // The new account starts at 0, so taking the check-in gives 5.
        StandIn.waitUntil { coins() == 5 }
        // The app's own copy follows (the mine tab fetches it again), which the home header shows.
        StandIn.waitUntil { AccountManagerImpl.getAccountUserInfo()!!.coinNum == 5 }
        assertFalse(MissionApiService.redDotStatus().blockingFirst().data!!.isShowDot)
        // A non-zero code means refusal. Check-in cannot be taken twice, and sharing is not ready.
        assertNotEquals(0, MissionApiService.getJobReward("signIn").blockingFirst().code)
        assertNotEquals(0, MissionApiService.getJobReward("share").blockingFirst().code)
        // The refused claims left the balance at 5.
        assertEquals(5, coins())
    }

    @Test
    fun aReportedShareReadiesItsJobAndTwoJobsTakenOpenTheChest() {
        StandIn.signInNewAccount("13600000042")
        // The chest is refused before any job has been taken.
        assertNotEquals(0, MissionApiService.getReward("dailyChest").blockingFirst().code)
        ShareReportForMission.shareReport("wechat", "网页", "https://example.com", "分享")
        // Status 1 marks the share job as ready after the report.
        StandIn.waitUntil { MissionApiService.reqMissionData().blockingFirst().data!!.jobs!!.first { it.id == "share" }.status == 1 }
        assertEquals(10, MissionApiService.getJobReward("share").blockingFirst().data!!.gotCoinNum)
        assertEquals(5, MissionApiService.getJobReward("signIn").blockingFirst().data!!.gotCoinNum)
        // With two jobs taken, the dot is on again before the chest is opened.
        assertTrue(MissionApiService.redDotStatus().blockingFirst().data!!.isShowDot)
        assertEquals(30, MissionApiService.getReward("dailyChest").blockingFirst().data!!.gotCoinNum)
        // 10 + 5 + 30 = 45.
        assertEquals(45, coins())
    }
}
