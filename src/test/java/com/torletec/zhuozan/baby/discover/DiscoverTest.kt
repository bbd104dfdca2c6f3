/*
 * Tests how the main screen's discover pages react to app events, back presses and push links,
 * against the StandIn server. DadaEventHelper events choose the main pager's page and the discover
 * pager's page, and the mall page loads the shop home page into a YouzanBrowser. A push goes
 * through PushRouterActivity, which starts the main screen with the page to show. Each test runs
 * between StandIn.use and StandIn.close.
 */
package com.torletec.zhuozan.baby.discover

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.push.PushRouterActivity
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
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun theEventsPickTheDiscoverPageTheMallShowsTheShopAndBackGoesBackInIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pages = main.findViewById<ViewPager>(R.id.discoverViewPager)

        DadaEventHelper.post("switch_coin_mall")
        shadowOf(Looper.getMainLooper()).idle()
        // switch_coin_mall should select page 1 of both the main pager and the discover pager.
        assertEquals(1, main.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
        assertEquals(1, pages.currentItem)
        // The mall's fixed home page comes from the stand-in's shop page.
        val browser = main.findViewById<YouzanBrowser>(R.id.browser)
        val shop = shadowOf(browser).lastLoadedUrl
        assertEquals(StandIn.server.baseUrl() + "stub/art/shop-homepage.html?alias=r6FomBpPqN", shop)
        // The page is fetched straight from the server to check it really is the shop page.
        assertTrue("Da币商城" in URL(shop).readText())

        // Back goes back a page inside the mall while it has one, then leaves the main screen.
        shadowOf(browser).setCanGoBack(true)
        // While the browser can go back, back goes back in the browser once and the screen stays
        // open.
        main.onBackPressed()
        assertEquals(1, shadowOf(browser).goBackInvocations)
        assertFalse(main.isFinishing)
        shadowOf(browser).setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        // The playground event returns the discover pager to page 0.
        DadaEventHelper.post("playground")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pages.currentItem)
    }

    @Test
    fun aPushForTheCoinMallOpensTheMainScreenOnTheMall() {
        // The push link carries a URL-encoded JSON action in its query; PushRouterActivity is only
        // created, and the activity it starts is then built by hand.
        Robolectric.buildActivity(PushRouterActivity::class.java, Intent(Intent.ACTION_VIEW,
                Uri.parse("dadapush://x/?" + URLEncoder.encode("""{"action":{"type":"nativeCommunityCoinMall"}}""", "UTF-8")))).create()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup()
        // The main screen started by the push should show the mall, page 1 of both pagers.
        assertEquals(1, main.get().findViewById<ViewPager>(R.id.discoverViewPager).currentItem)
        assertEquals(1, main.get().findViewById<ViewPager>(R.id.mainViewPager).currentItem)
    }
}
