/*
 * Exercises the sign-in and account screens under Robolectric. Each test builds an activity, fills
 * its views, clicks, then polls StandIn.waitUntil until the server's answer shows up as a finished
 * screen, a toast or a started activity. Results are checked in two places: ApiService asks the
 * server, and AccountManagerImpl holds the signed-in account on the device. Tests that start
 * signed out build LoginActivity through loginScreen and fill it with the type extension; the
 * others first sign a new account in through StandIn.
 */
package com.torletec.zhuozan.baby.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.torletec.zhuozan.baby.login.activity.InputVerifyCodeActivity
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import org.robolectric.shadows.ShadowToast
import android.view.KeyEvent
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.login.activity.BabyInfoInputActivity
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
 * Sign-in and account screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = StandIn.use()

    /**
     * Runs after each test even when it fails, closing what setUp opened.
     */
    @After
    fun tearDown() = StandIn.close()

    @Test
    fun babyInfoIsSavedAndSentAndBackWaitsForIt() {
        StandIn.signInNewAccount("13700000011")
        val screen = Robolectric.buildActivity(BabyInfoInputActivity::class.java).setup().get()
        // Back while the baby info is unsent: onKeyDown answers false and the screen does not
        // finish, so back alone cannot leave it.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(screen.isFinishing)

        screen.findViewById<TextView>(R.id.nameInputView).text = "豆豆"
        screen.findViewById<TextView>(R.id.birthdayInputView).text = "2018-3-5"
        // The girl choice is what makes the server store gender 2 below.
        screen.findViewById<android.view.View>(R.id.chooseGirlView).performClick()
        screen.findViewById<android.view.View>(R.id.submitButton).performClick()

        // Finishing is the sign that the submit went through.
        StandIn.waitUntil { screen.isFinishing }
        val profile = ApiService.getMyUserInfo().blockingFirst().data!!
        assertEquals("豆豆", profile.name)
        assertEquals("2018-3-5", profile.birthday)
        assertEquals(2, profile.gender)
        // The device's copy of the account follows too: the name updates and the register flag is
        // cleared.
        assertEquals("豆豆", AccountManagerImpl.getAccountUserInfo()!!.name)
        assertTrue(AccountManagerImpl.getAccountUserInfo()!!.register.not())
    }

    @Test
    fun anExpiredSessionOnALaterCallBringsLoginBack() {
        StandIn.signInNewAccount("13700000012")
        // The session ends on the server while the device still holds the account, so the submit
        // below is the first call to find it expired.
        ApiService.logout().blockingFirst()
        val screen = Robolectric.buildActivity(BabyInfoInputActivity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.nameInputView).text = "乐乐"
        screen.findViewById<TextView>(R.id.birthdayInputView).text = "2019-1-1"
        screen.findViewById<android.view.View>(R.id.submitButton).performClick()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // The expired answer opens LoginActivity and clears the device's account.
        assertEquals("com.torletec.zhuozan.baby.login.activity.LoginActivity", app.nextStartedActivity.component!!.className)
        assertNull(AccountManagerImpl.getAccountUserInfo())
    }

    /**
     * setup drives the activity through create, start and resume, so its views are ready for
     * clicks.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun passwordLoginShowsTheRefusalThenSignsIn() {
        val screen = loginScreen()
        // switchLoginType moves to password login; the SMS test below never clicks it and gets the
        // code screen.
        screen.findViewById<View>(R.id.switchLoginType).performClick()
        screen.type(R.id.mobileInputView, "13800000001")
        screen.type(R.id.passwordInputView, "abc99999")
        screen.findViewById<View>(R.id.nextStepButton).performClick()
        // A wrong password yields a toast, and the screen stays open for another try.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(screen.isFinishing)

        screen.type(R.id.passwordInputView, "abc12345")
        screen.findViewById<View>(R.id.nextStepButton).performClick()
        StandIn.waitUntil { screen.isFinishing }
        // RESULT_OK tells whatever opened the screen that the sign-in worked.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("小明", AccountManagerImpl.getAccountUserInfo()!!.name)
    }

    @Test
    fun smsLoginChecksThePhoneFirstThenSignsInWithTheSentCode() {
        val screen = loginScreen()
        val next = screen.findViewById<View>(R.id.nextStepButton)
        // The empty and seven-digit numbers are turned away on the click itself, with no wait, so
        // no code screen starts.
        next.performClick()
        screen.type(R.id.mobileInputView, "1380000")
        next.performClick()
        assertNull(shadowOf(screen).nextStartedActivity)

        screen.type(R.id.mobileInputView, "13600000021")
        next.performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals("13600000021", intent.getStringExtra("mobile"))
        val codeScreen = Robolectric.buildActivity(InputVerifyCodeActivity::class.java, intent).setup().get()
        // outbox throws until a code has been sent to that number, so runCatching turns it into a
        // poll.
        StandIn.waitUntil { runCatching { StandIn.outbox("13600000021") }.isSuccess }
        // Entering the code is enough: the screen goes on without a click once the field is
        // filled.
        codeScreen.findViewById<EditText>(R.id.edit_text_view).setText(StandIn.outbox("13600000021"))
        StandIn.waitUntil { codeScreen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).resultCode)
        // register is true for this number's first sign-in.
        assertTrue(AccountManagerImpl.getAccountUserInfo()!!.register)
    }

    @Test
    fun weChatLoginSignsInWithTheCodeWeChatHandsBack() {
        val screen = loginScreen()
        screen.findViewById<View>(R.id.wechatLogin).performClick()
        // WeChat answers through WXEntryActivity, which broadcasts the auth code.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.torletec.zhuozan.baby.WECHAT_AUTH").putExtra("code", "wx-dodo"))
        StandIn.waitUntil { screen.isFinishing }
        // The code that was broadcast ends up as the account's wx value.
        assertEquals("wx-dodo", AccountManagerImpl.getAccountUserInfo()!!.wx)
    }
}
