package com.torletec.zhuozan.baby.login

import android.view.KeyEvent
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.login.activity.BabyInfoInputActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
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

    /** A new account, signed in by SMS code straight through the API. */
    private fun signInNewAccount(phone: String) {
        ApiService.requestVerificationCode(phone).blockingFirst()
        val account = ApiService.loginWithVerificationCode(phone, StandIn.outbox(phone), "").blockingFirst().data!!
        AccountManagerImpl.login(AccountUserInfo(register = account.register, uid = account.uid, phone = account.phone, token = account.token))
    }

    @Test
    fun babyInfoIsSavedAndSentAndBackWaitsForIt() {
        signInNewAccount("13700000011")
        val screen = Robolectric.buildActivity(BabyInfoInputActivity::class.java).setup().get()
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(screen.isFinishing)

        screen.findViewById<TextView>(R.id.nameInputView).text = "豆豆"
        screen.findViewById<TextView>(R.id.birthdayInputView).text = "2018-3-5"
        screen.findViewById<android.view.View>(R.id.chooseGirlView).performClick()
        screen.findViewById<android.view.View>(R.id.submitButton).performClick()

        StandIn.waitUntil { screen.isFinishing }
        val profile = ApiService.getMyUserInfo().blockingFirst().data!!
        assertEquals("豆豆", profile.name)
        assertEquals("2018-3-5", profile.birthday)
        assertEquals(2, profile.gender)
        assertEquals("豆豆", AccountManagerImpl.getAccountUserInfo()!!.name)
        assertTrue(AccountManagerImpl.getAccountUserInfo()!!.register.not())
    }

    @Test
    fun anExpiredSessionOnALaterCallBringsLoginBack() {
        signInNewAccount("13700000012")
        ApiService.logout().blockingFirst()
        val screen = Robolectric.buildActivity(BabyInfoInputActivity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.nameInputView).text = "乐乐"
        screen.findViewById<TextView>(R.id.birthdayInputView).text = "2019-1-1"
        screen.findViewById<android.view.View>(R.id.submitButton).performClick()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        assertEquals("com.torletec.zhuozan.baby.login.activity.LoginActivity", app.nextStartedActivity.component!!.className)
        assertNull(AccountManagerImpl.getAccountUserInfo())
    }
}
