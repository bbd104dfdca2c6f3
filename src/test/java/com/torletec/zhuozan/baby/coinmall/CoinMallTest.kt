/*
 * Tests how the coin mall's shop browser and the app's sign-in work together, against the StandIn
 * server. StandIn.use resets the app before each test and StandIn.close ends whatever activities
 * were left open after it. One test signs in first, sends the shop bridge's needLogin message and
 * expects a shop_session cookie that logout removes again. The other stays a guest, backs out of
 * the login screen the mall asks for, and expects the main screen to stay on the mall's home page.
 */
package com.torletec.zhuozan.baby.coinmall

import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.CookieManager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.login.LoginController
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.youzan.androidsdk.basic.YouzanBrowser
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

@RunWith(RobolectricTestRunner::class)
class CoinMallTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun signingInFromTheMallGivesTheShopTheSessionAndSigningOutTakesItAway() {
        StandIn.signInNewAccount("13600001010")
        val goods = StandIn.server.baseUrl() + "stub/art/shop-goods.html?id=1"
        val mall = Robolectric.buildActivity(CoinMallActivity::class.java, Intent().putExtra("page_url", goods)).setup().get()
        val browser = mall.findViewById<YouzanBrowser>(R.id.browser)
        assertEquals(goods, shadowOf(browser).lastLoadedUrl)
        // True while the cookie store holds a shop_session with at least one value character for
        // the goods URL; orEmpty turns "no cookies" into a false answer.
        fun shopSession() = Regex("shop_session=[^;]").containsMatchIn(CookieManager.getInstance().getCookie(goods).orEmpty())

        // The goods page's exchange button, as the page calls it without a shop session.
        (shadowOf(browser).getJavascriptInterface("YouzanBridge") as YouzanBrowser.Bridge).postMessage("needLogin", "")
        // Waits for exactly one browser reload after needLogin before the cookie is checked.
        StandIn.waitUntil { shadowOf(browser).reloadInvocations == 1 }
        assertTrue(shopSession())

        LoginController.logoutSuccess()
        // Runs pending main-looper tasks, so work posted by the logout has run before the cookie
        // is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shopSession())
    }

    @Test
    fun aGuestBackingOutOfTheMallsSignInStaysOnTheMall() {
        // Nobody is signed in here, because StandIn.use clears the account, so needLogin should
        // ask for the login screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        DadaEventHelper.post("switch_coin_mall")
        val browser = main.get().findViewById<YouzanBrowser>(R.id.browser)
        (shadowOf(browser).getJavascriptInterface("YouzanBridge") as YouzanBrowser.Bridge).postMessage("needLogin", "")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val asked = app.nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, asked).setup()
        login.get().findViewById<View>(R.id.goBackLayout).performClick()
        // Hands the login screen's result back to the main screen, with the intent that started
        // it, as Android would once login finishes.
        shadowOf(main.get()).receiveResult(asked, shadowOf(login.get()).resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.get().isFinishing)
        assertEquals(1, main.get().findViewById<ViewPager>(R.id.discoverViewPager).currentItem)
        // The browser should still show the mall's fixed home page on discover page 1.
        assertEquals(StandIn.server.baseUrl() + "stub/art/shop-homepage.html?alias=r6FomBpPqN", shadowOf(browser).lastLoadedUrl)
    }
}
