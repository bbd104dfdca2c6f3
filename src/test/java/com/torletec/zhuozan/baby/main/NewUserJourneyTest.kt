/*
 * Walks one user through the app from MainActivity's mine tab, chaining screens by hand. opened
 * takes the intent the app last started, checks its class and builds that activity, and returnTo
 * hands a finished screen's result back to its opener. signInBySms and signOut are built from
 * these and must alternate, since each expects the mine tab in the opposite signed-in state. The
 * test must set main before any helper that reads mineView.
 */
package com.torletec.zhuozan.baby.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.login.activity.BabyInfoInputActivity
import com.torletec.zhuozan.baby.login.activity.InputVerifyCodeActivity
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.mine.MineFragment
import com.torletec.zhuozan.baby.mine.activity.MySettingActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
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

/**
 * A new user, from the main screen's mine tab: sign-up by SMS code, the baby's info, sign-out
 * in the settings, then sign-in again by SMS code and by password.
 */
@RunWith(RobolectricTestRunner::class)
class NewUserJourneyTest {

    /**
     * A getter, so each use reads the shadow of the current application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Set at the start of the test; mineView, and through it every helper, reads it.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /** The next screen the app opened, which must be of the given class. */
    private fun <T : Activity> opened(screen: Class<T>): Pair<Intent, T> {
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, so each screen is opened once and a
        // later peek sees only newer starts.
        val intent = app.nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Hands a finished screen's result to the one that opened it, as Android does. */
    private fun Activity.returnTo(caller: Activity, request: Intent) {
        StandIn.waitUntil { isFinishing }
        // Robolectric does not route results itself: receiveResult calls the caller's
        // onActivityResult, and idling the main looper runs any work it posts.
        shadowOf(caller).receiveResult(request, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun mineView(id: Int): View {
        // Finds the mine tab's fragment among those attached to the main screen; it is there once
        // the tab has been opened.
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment } as Fragment
        return mine.view!!.findViewById(id)
    }

    /** The login screen from the mine tab's login entry, and who must get its result. */
    private fun openLogin(): Pair<Intent, LoginActivity> {
        mineView(R.id.login).performClick()
        // Idling runs the click's posted work before the started screen is looked for.
        shadowOf(Looper.getMainLooper()).idle()
        return opened(LoginActivity::class.java)
    }

    private fun signInBySms(phone: String) {
        val (loginIntent, login) = openLogin()
        login.findViewById<EditText>(R.id.mobileInputView).setText(phone)
        login.findViewById<View>(R.id.nextStepButton).performClick()
        val (codeIntent, codeScreen) = opened(InputVerifyCodeActivity::class.java)
        StandIn.waitUntil { runCatching { StandIn.outbox(phone) }.isSuccess }
        codeScreen.findViewById<EditText>(R.id.edit_text_view).setText(StandIn.outbox(phone))
        // Results go back innermost first, from the code screen to login and then from login to
        // main.
        codeScreen.returnTo(login, codeIntent)
        login.returnTo(main, loginIntent)
    }

    private fun signOut() {
        // The signed-in mine tab hides its login entry.
        StandIn.waitUntil { mineView(R.id.login).visibility == View.GONE }
        mineView(R.id.settingsView).performClick()
        // The settings entry sits behind a grown-up check, which StandIn passes here.
        StandIn.passGrownUpCheck()
        val (_, settings) = opened(MySettingActivity::class.java)
        settings.findViewById<View>(R.id.logoutButton).performClick()
        StandIn.waitUntil { settings.isFinishing }
        assertNull(AccountManagerImpl.getAccountUserInfo())
        // Once signed out, the login entry shows again.
        StandIn.waitUntil { mineView(R.id.login).visibility == View.VISIBLE }
    }

    @Test
    fun aNewUserSignsUpEntersTheBabySignsOutAndSignsInAgain() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fourth button in the tab bar opens the mine tab.
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(3).performClick()

        signInBySms("13500000031")
        // A first sign-up goes on to the baby info screen.
        val (_, babyInfo) = opened(BabyInfoInputActivity::class.java)
        babyInfo.findViewById<TextView>(R.id.nameInputView).text = "糖糖"
        babyInfo.findViewById<TextView>(R.id.birthdayInputView).text = "2018-6-1"
        babyInfo.findViewById<View>(R.id.submitButton).performClick()
        StandIn.waitUntil { babyInfo.isFinishing }
        assertEquals("糖糖", ApiService.getMyUserInfo().blockingFirst().data!!.name)
        signOut()

        signInBySms("13500000031")
        // Signing in again with the same number is not a registration: the baby's name is kept and
        // no baby info screen opens.
        assertFalse(AccountManagerImpl.getAccountUserInfo()!!.register)
        assertEquals("糖糖", AccountManagerImpl.getAccountUserInfo()!!.name)
        assertNull(app.peekNextStartedActivity())
        signOut()

        val (loginIntent, login) = openLogin()
        login.findViewById<View>(R.id.switchLoginType).performClick()
        // A different account with its own password, which is why the mine tab then shows 朵朵.
        login.findViewById<EditText>(R.id.mobileInputView).setText("13800000002")
        login.findViewById<EditText>(R.id.passwordInputView).setText("baby2020")
        login.findViewById<View>(R.id.nextStepButton).performClick()
        login.returnTo(main, loginIntent)
        assertTrue(AccountManagerImpl.getAccountUserInfo()!!.isLogin)
        StandIn.waitUntil { (mineView(R.id.nameTextView) as TextView).text == "朵朵" }
        // The server's copy of the account (coins and all) follows the sign-in.
        val coins = ApiService.getMyUserInfo().blockingFirst().data!!.coinNum
        // The coin count is read from the server first, then polled until the device's copy
        // agrees.
        StandIn.waitUntil { AccountManagerImpl.getAccountUserInfo()!!.coinNum == coins }
    }
}
