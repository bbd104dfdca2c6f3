package com.torletec.zhuozan.baby.coinmall

import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.login.LoginController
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
        fun shopSession() = Regex("shop_session=[^;]").containsMatchIn(CookieManager.getInstance().getCookie(goods).orEmpty())

        // The goods page's exchange button, as the page calls it without a shop session.
        (shadowOf(browser).getJavascriptInterface("YouzanBridge") as YouzanBrowser.Bridge).postMessage("needLogin", "")
        StandIn.waitUntil { shadowOf(browser).reloadInvocations == 1 }
        assertTrue(shopSession())

        LoginController.logoutSuccess()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shopSession())
    }
}
