package com.torletec.zhuozan.baby

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonParser
import com.torletec.zhuozan.baby.lesson.activity.EnsureLandscapeActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.torletec.zhuozan.framework.base.widget.env.EnvPreferenceFactory
import com.torletec.zhuozan.stub.StandInServer
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/**
 * The stand-in server for the tests, and what they need around it.
 */
object StandIn {

    /** One server for the whole run: the app reads its server address once (AppConstant). */
    val server: StandInServer by lazy {
        StandInServer.start(0)
    }

    /**
     * Starts the app as Android does (its manifest's content providers first), points it at the
     * stand-in, as a custom environment does, with nobody signed in. The home tab's first-run
     * guide, which holds the tab bar until it is gone through, counts as seen.
     */
    fun use() {
        // Work left running by the test before (a request, the task list's follow-up 5 s on)
        // would answer into this one: its threads go.
        Schedulers.shutdown()
        Schedulers.start()
        // FileProvider keeps each authority's folders for the process; every test has new ones.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Before the start, which already asks the server (its clock, this device).
        EnvPreferenceFactory(RuntimeEnvironment.getApplication()).setCustomDomain(server.baseUrl())
        startProviders()
        PropertyPreference(RuntimeEnvironment.getApplication()).setMainPageGuideHasShown()
        PropertyPreference(RuntimeEnvironment.getApplication()).setHasShowGuidePage(true)
        AccountManagerImpl.clearAccountInfo()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(openedTracker)
    }

    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            app.contentResolver.acquireContentProviderClient(it.authority)!!.close()
        }
    }

    /** The last SMS code the stand-in "sent" to phone. */
    fun outbox(phone: String): String =
            JsonParser().parse(URL(server.baseUrl() + "stub/outbox?phone=" + phone).readText()).asJsonObject.get("data").asString

    /** Signs a new account in by SMS code straight through the API, kept as the login screens keep it; its sign-in. */
    fun signInNewAccount(phone: String): AccountUserInfo {
        ApiService.requestVerificationCode(phone).blockingFirst()
        val account = ApiService.loginWithVerificationCode(phone, outbox(phone), "").blockingFirst().data!!
        val user = AccountUserInfo(register = account.register, uid = account.uid, phone = account.phone, name = account.name, sex = account.sex, birthday = account.birthday, token = account.token)
        AccountManagerImpl.login(user)
        return user
    }

    /** Answers the grown-up check (a product) that guards most of the mine tab. */
    fun passGrownUpCheck() {
        val check = ShadowDialog.getLatestDialog()
        val (a, b) = check.findViewById<TextView>(R.id.validate_question).text.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toInt() }
        check.findViewById<EditText>(R.id.validate_answer).setText("${a + b}")
        check.findViewById<View>(R.id.validate_submit).performClick()
    }

    /**
     * Picks the platform at position in the share chooser on screen, and opens the screen that
     * shares to it (the app's EnsureLandscapeActivity) once the chooser is gone, as Android does.
     */
    fun shareTo(position: Int) {
        val chooser = ShadowDialog.getLatestDialog()
        val grid = chooser.findViewById<GridView>(R.id.sharePlatformsGridView)
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
        waitUntil { !chooser.isShowing }
        Robolectric.buildActivity(EnsureLandscapeActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
    }

    /** The tags of the fragments (dialogs) activity shows from now on, those gone again too. */
    fun shownOn(activity: FragmentActivity): List<String?> = ArrayList<String?>().also { shown ->
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                shown += f.tag
            }
        }, false)
    }

    /**
     * Runs the main looper, where answers arrive, until condition holds: each step moves its clock
     * 20 ms and then gives the app's own threads (requests, timers) 20 ms of real time, so the
     * clock never runs ahead of them. At most 60 s of the looper's clock, however slow the machine.
     */
    fun waitUntil(condition: () -> Boolean) {
        repeat(3000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        check(condition()) { "timed out" }
    }

    /** The activities opened since use() and not destroyed yet, with how far each got: 1 created, 2 started, 3 resumed. */
    private val opened = LinkedHashMap<Activity, Int>()

    private val openedTracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { opened[activity] = 1 }
        override fun onActivityStarted(activity: Activity) { opened[activity] = 2 }
        override fun onActivityResumed(activity: Activity) { opened[activity] = 3 }
        override fun onActivityPaused(activity: Activity) { opened[activity] = 2 }
        override fun onActivityStopped(activity: Activity) { opened[activity] = 1 }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) { opened.remove(activity) }
    }

    /**
     * Closes, newest first, the activities the test left open, passed or failed (their players,
     * timers and recordings end with them), so that nothing of it runs into the next test.
     */
    fun close() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        opened.entries.reversed().forEach { (activity, state) ->
            runCatching {
                if (state == 3) instrumentation.callActivityOnPause(activity)
                if (state >= 2) instrumentation.callActivityOnStop(activity)
                instrumentation.callActivityOnDestroy(activity)
            }
        }
        opened.clear()
    }
}
