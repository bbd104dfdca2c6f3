package com.torletec.zhuozan.baby.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.ViewGroup
import android.support.v4.view.ViewPager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.upgrade.UpgradeService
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
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URL

/**
 * The app as a phone starts it: launcher, welcome screen, main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = StandIn.use()

    @Test
    fun theLauncherLeadsThroughWelcomeToTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val welcome = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()

        StandIn.waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun aTabTapShowsThatTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<ViewGroup>(R.id.linearGroup)
        val pager = main.findViewById<ViewPager>(R.id.mainViewPager)
        assertEquals(0, pager.currentItem)

        tabs.getChildAt(3).performClick()
        assertEquals(3, pager.currentItem)
    }

    /** The upgrade dialog the main screen shows an app of that version. */
    private fun upgradeDialog(version: String): AlertDialog {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
        Robolectric.buildActivity(MainActivity::class.java).setup()

        StandIn.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun aForcedNewVersionBringsAnUpgradeDialogThatStays() {
        // The stand-in's data makes 2.6.0 a forced upgrade for anything older.
        val dialog = upgradeDialog("2.5.0")
        assertTrue(dialog.isShowing)
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anUpgradeDownloadsTheNewVersionAndHandsItToTheInstaller() {
        upgradeDialog("2.6.1").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val app = RuntimeEnvironment.getApplication()

        val download = shadowOf(app).nextStartedService
        Robolectric.buildService(UpgradeService::class.java, download).create().startCommand(0, 1)
        StandIn.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val served = URL(download.getStringExtra("url")).readBytes()
        assertTrue(served.contentEquals(app.contentResolver.openInputStream(install.data!!)!!.readBytes()))
    }
}
