/*
 * Robolectric tests that open WebBearerActivity or FullscreenActivity on pages from StandIn's
 * server, call the page's JsBridgeImpl the way page script would, and check what follows. What
 * follows can be a started activity's intent, the last JavaScript run in the WebView, a dialog, a
 * toast or the signed-in account. The helper load plays the WebView's callbacks for a fetched
 * page, because the shadow WebView fetches nothing itself. The helper js runs a bridge call and
 * then drains the main looper. Each test runs between StandIn.use and StandIn.close. Effects that
 * arrive later are awaited with StandIn.waitUntil instead of being asserted at once.
 */
package com.torletec.zhuozan.baby.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonPartListActivity
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson.ContainerView
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import com.torletec.zhuozan.baby.mycoin.CoinActivity
import com.torletec.zhuozan.baby.web.jsbridge.JsBridgeImpl
import com.torletec.zhuozan.baby.web.webpage.FullscreenActivity
import com.torletec.zhuozan.baby.wxapi.WXPayEntryActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.webview.DadaWebview
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Web pages against the stand-in: a page the server names loads, and what a page asks of the app
 * through its bridge (pay, routes, sign-out, a lesson map, a game part finished, sharing) happens.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    /**
     * This is a getter, so the shadow is looked up again on every access and follows whatever
     * application RuntimeEnvironment gives at that moment.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /**
     * Polls until some activity start has been recorded, then takes it with nextStartedActivity,
     * which removes it. Each call therefore consumes one intent, and a second start in the same
     * test needs a second call.
     */
    private fun started(): Intent {
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    /**
     * setup() takes the activity through create, start and resume until it is visible, so its
     * views can be found as soon as this returns.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * The url is the server's base plus "stub/art/" plus art, so "book/1.html" becomes baseUrl() +
     * "stub/art/book/1.html".
     */
    private fun page(art: String) = open(WebBearerActivity::class.java, Intent().putExtra("url", StandIn.server.baseUrl() + "stub/art/" + art))

    private fun web(page: WebBearerActivity): DadaWebview {
        val frame = page.findViewById<FrameLayout>(R.id.swipeChild)
        // Only the frame's direct children are searched; first() throws if none of them is a
        // DadaWebview.
        return (0 until frame.childCount).map { frame.getChildAt(it) }.filterIsInstance<DadaWebview>().first()
    }

    /** What the WebView does with the page it is given: fetches it, reports its title or the HTTP error, then the end. */
    private fun load(page: WebBearerActivity) {
        val web = web(page)
        val url = shadowOf(web).lastLoadedUrl
        // The test fetches the url itself; for an error status the stream is never read.
        val answer = URL(url).openConnection() as HttpURLConnection
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        // A status of 400 or more, for example 404, reaches the client's int-code onReceivedError
        // with that status as its error code, and no title is reported.
        if (answer.responseCode >= 400) {
            shadowOf(web).webViewClient.onReceivedError(web, answer.responseCode, "HTTP error", url)
        } else {
            // The regex's dot does not match newlines, so the title must sit on one line; the !!
            // fails the test when a page has no title.
            shadowOf(web).webChromeClient.onReceivedTitle(web, Regex("<title>(.*)</title>").find(answer.inputStream.reader().readText())!!.groupValues[1])
        }
        shadowOf(web).webViewClient.onPageFinished(web, url)
        // What the page's end sets going has 300 ms of the looper's clock.
        var steps = 0
        // The counter makes the condition true only on its 16th check, so this is a fixed number
        // of waits, not a wait for any state.
        StandIn.waitUntil { ++steps > 15 }
    }

    /** The page calls its bridge, as a page does, off the main thread. */
    private fun js(page: WebBearerActivity, call: JsBridgeImpl.() -> Unit) {
        // The bridge is looked up under the name "Android"; the cast fails if something else is
        // registered there.
        val bridge = shadowOf(web(page)).getJavascriptInterface("Android") as JsBridgeImpl
        // join blocks the test until the bridge method returns, and idle then runs what it posted
        // to the main looper that is already due.
        thread { bridge.call() }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAgreementPageFromTheLoginScreenLoads() {
        val login = open(LoginActivity::class.java, Intent())
        login.findViewById<View>(R.id.registerAgreement).performClick()
        // The activity is built from the intent the login screen started, so its url comes from
        // LoginActivity and not from the test.
        val page = open(WebBearerActivity::class.java, started())
        load(page)
        assertEquals(View.VISIBLE, web(page).visibility)
        // The toolbar's subtree must hold a view whose text matches "用户协议".
        assertTrue(page.toolbar.findViewWithText("用户协议"))
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches text as a substring, ignoring case,
     * anywhere under the receiver.
     */
    private fun View.findViewWithText(text: String): Boolean = arrayListOf<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun weChatPaysAnswerReachesThePage() {
        val page = page("trial.html")
        js(page) { gotoPay("""{"partnerid":"1900000109","prepay_id":"wx201410272009395522657a690389285100","pack":"Sign=WXPay","nonce":"5K8264ILTKCH16CQ2502SI8ZNMTM67VS","time":"1412000000","sign":"C380BEC2BFD727A4B6845133519F3AD6"}""", "w") }
        // WeChat answers through the app's pay entry, by its SDK's own channel.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), MMessageActV2.Args().apply {
            // The message is addressed to the app's own package and WXPayEntryActivity, so
            // Robolectric records it as a started activity that started() can take.
            targetPkgName = RuntimeEnvironment.getApplication().packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            // toBundle writes the ERR_OK response into the bundle in the form WXPayEntryActivity
            // reads it back from.
            bundle = Bundle().also { PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(it) }
        })
        open(WXPayEntryActivity::class.java, started().putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
        // lastEvaluatedJavascript holds only the latest evaluation, so any later script run on
        // this WebView would hide this one.
        assertEquals("javascript:paymentSuccess()", shadowOf(web(page)).lastEvaluatedJavascript)
    }

    @Test
    fun theSessionGoesWithTheAppsOwnPagesOnly() {
        StandIn.signInNewAccount("13700000904")
        val token = AccountManagerImpl.getAccountUserInfo()!!.token
        // lastAdditionalHttpHeaders is the header map the activity passed to loadUrl; the page
        // from the app's own server must carry the session token as "authorization".
        assertEquals(token, shadowOf(web(page("daily.html"))).lastAdditionalHttpHeaders["authorization"])
        // load is never called here, so no request is made and the host does not need to exist;
        // only the loadUrl headers are checked.
        val elsewhere = open(WebBearerActivity::class.java, Intent().putExtra("url", "https://elsewhere.example.org/daily.html"))
        assertEquals(null, shadowOf(web(elsewhere)).lastAdditionalHttpHeaders["authorization"])
    }

    @Test
    fun aPageRoutesToARouterUriWithItsQuery() {
        StandIn.signInNewAccount("13700000901")
        val page = page("daily.html")
        // The account signed in above exists when the route asks for needLogin=true, and the test
        // expects CoinActivity itself to be started.
        js(page) { routeToPage("dada://app/page/home/myCoin?needLogin=true") }
        assertEquals(CoinActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun aPageSignsOutAndOpensALevelMap() {
        StandIn.signInNewAccount("13700000902")
        val page = page("pet.html")
        js(page) { gotoLevel(3) }
        val map = started()
        assertEquals(IelListActivity::class.java.name, map.component!!.className)
        // The default of 0 makes a missing levelId extra fail the check.
        assertEquals(3, map.getIntExtra("levelId", 0))
        js(page) { appLogout() }
        // Sign-out clears the account after the bridge call returns, so the test waits for it
        // rather than asserting at once.
        StandIn.waitUntil { AccountManagerImpl.getAccountUserInfo() == null }
    }

    @Test
    fun aGamePartFinishedByItsPageReachesTheServer() {
        StandIn.signInNewAccount("13700000903")
        // The test finishes pp11 through the API first; blockingFirst holds until the server
        // answers.
        LessonApiService.finishPearsonPart("pp11").blockingFirst()
        val list = open(PearsonPartListActivity::class.java, Intent().putExtra("lessonId", "pl1").putExtra("lessonName", "Hello"))
        val parts = list.findViewById<LinearLayout>(R.id.parentLayout)
        // The list fills its parts after creation, so the test waits before it touches the first
        // ContainerView.
        StandIn.waitUntil { parts.childCount > 0 }
        app.grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (parts.getChildAt(0) as ContainerView).getPartViewMap().getValue("pp12").performClick()
        // The click on part pp12 starts the game, which is built from the intent that click
        // started.
        val game = open(FullscreenActivity::class.java, started())
        js(game) { updateReward("pp12", 0, 10, 110, false) }
        js(game) { pearsonGameFinished(10, "pp12", true) }
        // The list closes on the server's report, and the server holds the part finished.
        StandIn.waitUntil { list.isFinishing }
        // The expected count of 2 is pp11 from the start of the test plus pp12.
        assertEquals(2, LessonApiService.finishPearsonPart("pp12").blockingFirst().data!!.finishedCount)
    }

    @Test
    fun aPagesShareButtonSharesAgain() {
        val page = page("book/1.html")
        js(page) { addNavShareButton("""{"type":1,"title":"小熊过生日","shareUrl":"${StandIn.server.baseUrl()}stub/art/book/1.html","description":"一起读绘本"}""") }
        // Two rounds check that the share button still opens a fresh chooser after the first share
        // has ended in failure.
        repeat(2) {
            val before = ShadowDialog.getLatestDialog()
            // Menu item id 1 is the item the test takes to be the share button that
            // addNavShareButton added.
            page.toolbar.menu.performIdentifierAction(1, 0)
            // idle runs the work the action posted, so the chooser dialog exists before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            val chooser = ShadowDialog.getLatestDialog()
            assertNotSame(before, chooser)
            assertTrue(chooser.isShowing)
            // WeChat picked; with no WeChat on the phone the share ends in a failure.
            val grid = chooser.findViewById<GridView>(R.id.sharePlatformsGridView)
            grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
            StandIn.waitUntil { !chooser.isShowing }
            // After the failure no other dialog has been shown; the latest dialog is still the
            // dismissed chooser.
            assertSame(chooser, ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun aPagesRecordingEndsWithItsScore() {
        app.grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The host's microphone hears a steady voice, a frame each 100 ms as a phone's does.
        var frames = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(100)
                // Only the requested range is filled, all with the same sample value, and the
                // whole request is reported as read.
                audioData.fill(3000, offsetInShorts, offsetInShorts + sizeInShorts)
                frames++
                return sizeInShorts
            }
        })
        val page = page("daily.html")
        js(page) { startRecord("apple") }
        // More than 3 frames means at least 4 reads, about 400 ms of audio, before recording is
        // ended.
        StandIn.waitUntil { frames > 3 }
        js(page) { endRecord() }
        // The callback carries the word and the score, both quoted as strings.
        StandIn.waitUntil { shadowOf(web(page)).lastEvaluatedJavascript == "javascript:recordResultCallBack('apple','100')" }
    }

    @Test
    fun aPagesShareToQqTellsThePageItFailed() {
        val page = page("book/1.html")
        // a_2 reports an error for every media except WEIXIN and WEIXIN_MONMENT, so this share
        // cannot succeed here.
        js(page) { commonShareNew("""{"type":1,"title":"小熊过生日","shareUrl":"${StandIn.server.baseUrl()}stub/art/book/1.html","thumbnailImageUrl":"","description":"一起读绘本"}""", """{"callbackName":"shared","callbackInfo":"qq"}""", "[4]") }
        // callbackName becomes the function that is called, and callbackInfo "qq" appears inside
        // its argument.
        StandIn.waitUntil { shadowOf(web(page)).lastEvaluatedJavascript == "javascript:shared('[0, qq]')" }
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "分享失败" }
    }
}
