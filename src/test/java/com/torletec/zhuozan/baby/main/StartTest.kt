/*
 * Drives the app through Robolectric the way a phone would. `launch()` reads the package's launch
 * intent and builds whatever activity it names, and each test then follows started intents, views
 * and dialogs from there. The welcome tests wait on `StandIn.waitUntil` rather than asserting
 * straight after `setup()`, and the first-run test clears the guide flag in `PropertyPreference`
 * before launching. The crash test installs a `SecurityManager` so the handler's exit throws
 * instead of ending the run. The upgrade tests set the reported `versionName` before
 * `MainActivity` is built. `StandIn.use` and `StandIn.close` bracket every test.
 */
package com.torletec.zhuozan.baby.main

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.support.v4.view.ViewPager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.upgrade.UpgradeService
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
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
import java.security.Permission

/**
 * The app as a phone starts it: launcher, welcome screen (with the first-run guide), main screen;
 * and starts it again after a crash.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The `!!` fails the test at once if the package declares no launcher activity, since
     * `getLaunchIntentForPackage` then returns null.
     */
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The launcher activity, as the phone's launcher opens it. */
    private fun launch() = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()

    @Test
    fun theLauncherLeadsThroughWelcomeToTheMainScreen() {
        val welcome = launch()

        // This only peeks, so the wait leaves the intent queued; the next line takes it off the
        // queue.
        StandIn.waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun aFirstRunShowsTheGuidePagesOnceThenTheMainScreen() {
        PropertyPreference(app).setHasShowGuidePage(false)
        val welcome = launch()
        // The pager does not exist when `setup()` returns, so the test waits for it to be added.
        StandIn.waitUntil { welcome.findViewById<View>(R.id.guidePager) != null }
        val guide = welcome.findViewById<ViewPager>(R.id.guidePager)
        // Three pages means indexes 0 to 2, so two taps reach the last page.
        assertEquals(3, guide.adapter!!.count)
        // A tap shows the next page; on the last one it leads to the main screen.
        repeat(2) { guide.getChildAt(0).performClick() }
        // After two taps the pager is on page 2, and nothing has been started yet.
        assertEquals(2, guide.currentItem)
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        // The third tap, on the last page, is the one that starts `MainActivity`.
        guide.getChildAt(0).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)

        // A second launch in the same test reads the flag the first run left. It goes on to the
        // next activity without ever adding the pager.
        val again = launch()
        StandIn.waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertNull(again.findViewById<View>(R.id.guidePager))
    }

    @Test
    fun aCrashOnTheMainThreadClosesTheScreensAndRestartsAtTheLauncher() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The handler ends the process once the restart is set; the test's process must go on.
        System.setSecurityManager(object : SecurityManager() {
            // Throwing here turns the handler's `System.exit` into the `SecurityException` that
            // `assertThrows` expects.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")

            // Every other permission check passes, so only exiting is blocked.
            override fun checkPermission(perm: Permission) = Unit
        })
        try {
            assertThrows(SecurityException::class.java) {
                // Calls the installed default handler directly, naming the main looper's thread as
                // the one that threw.
                Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, IllegalStateException("crash"))
            }
        } finally {
            // This runs in `finally`, so the manager is removed even when the assertion fails and
            // later tests can exit normally.
            System.setSecurityManager(null)
        }
        assertTrue(main.isFinishing)
        // The restart is an alarm whose `PendingIntent` must name the same component as the
        // launcher intent.
        val restart = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(launcher.component, shadowOf(restart.operation).savedIntent.component)
    }

    @Test
    fun aTabTapShowsThatTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<ViewGroup>(R.id.linearGroup)
        val pager = main.findViewById<ViewPager>(R.id.mainViewPager)
        assertEquals(0, pager.currentItem)

        // Tab child 3 maps to pager page 3.
        tabs.getChildAt(3).performClick()
        assertEquals(3, pager.currentItem)
    }

    /** The upgrade dialog the main screen shows an app of that version. */
    private fun upgradeDialog(version: String): AlertDialog {
        // This must happen before the activity is built, so the version check reads 2.5.0 or 2.6.1
        // rather than the real `versionName`.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // The dialog shows up after `setup()`, so the test waits for it.
        StandIn.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun aForcedNewVersionBringsAnUpgradeDialogThatStays() {
        // The stand-in's data makes 2.6.0 a forced upgrade for anything older.
        val dialog = upgradeDialog("2.5.0")
        assertTrue(dialog.isShowing)
        // There is no visible negative button, and a back press leaves the dialog showing, so the
        // user cannot dismiss it.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anUpgradeDownloadsTheNewVersionAndHandsItToTheInstaller() {
        upgradeDialog("2.6.1").getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val download = shadowOf(app).nextStartedService
        // Robolectric only records started services. The service is therefore built from the
        // recorded intent and given one start command by hand.
        Robolectric.buildService(UpgradeService::class.java, download).create().startCommand(0, 1)
        StandIn.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer is started from the application context, which needs
        // `FLAG_ACTIVITY_NEW_TASK`.
        assertTrue(install.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val served = URL(download.getStringExtra("url")).readBytes()
        // The bytes served at the download's `url` must equal the bytes behind the install URI, so
        // the installer gets exactly the downloaded file.
        assertTrue(served.contentEquals(app.contentResolver.openInputStream(install.data!!)!!.readBytes()))
    }
}
