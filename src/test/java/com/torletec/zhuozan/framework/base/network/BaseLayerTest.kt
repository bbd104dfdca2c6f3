/*
 * Tests the shared network layer under Robolectric, with StandIn set up before and closed after
 * each test. One test checks how NetworkErrorConsumer turns throwables into ApiRequestException.
 * Another checks that a stale token on MainPresenter's request clears the account and starts
 * LoginActivity without any error message. The rest check what TokenInterceptor adds to a request
 * and how EnvPreferenceFactory picks the domain InitContentProvider reports.
 */
package com.torletec.zhuozan.framework.base.network

import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.main.activity.MainContract
import com.torletec.zhuozan.baby.main.activity.MainPresenter
import com.torletec.zhuozan.baby.main.model.AdInfo
import com.torletec.zhuozan.baby.main.model.UpgradeInfo
import com.torletec.zhuozan.framework.base.InitContentProvider
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.generateSignature
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.TokenInterceptor
import com.torletec.zhuozan.framework.base.widget.env.EnvPreferenceFactory
import com.torletec.zhuozan.framework.base.widget.env.EnvType
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.SocketTimeoutException

/**
 * The rules of the shared base layer: error mapping, session expiry, request headers, environment.
 */
@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /**
     * Subclasses NetworkErrorConsumer to capture what accept hands to handleFail. The test reads
     * failure right after accept, so this relies on handleFail being called synchronously, and the
     * result is null if it is never called.
     */
    private fun failureOf(throwable: Throwable): ApiRequestException? {
        var failure: ApiRequestException? = null
        object : NetworkErrorConsumer() {
            override fun handleFail(e: ApiRequestException?) {
                failure = e
            }
        }.accept(throwable)
        return failure
    }

    @Test
    fun failuresReachHandleFailAsApiRequestExceptions() {
        assertEquals("网络请求超时", failureOf(SocketTimeoutException())!!.errorMessage)
        // An HTTP error answer (here 404 from the stand-in) becomes the interceptor's exception.
        val httpError = ApiService.requestUrl("no/such/page").test().apply { awaitTerminalEvent() }.errors()[0]
        // The error is taken from the finished request's error list and mapped the same way as the
        // timeout above.
        val failure = failureOf(httpError)!!
        // The mapped exception keeps the HTTP status, here 404, as its code.
        assertEquals(404, failure.code)
        assertEquals("网络请求失败", failure.errorMessage)
    }

    @Test
    fun expiredSessionClearsTheAccountAndOpensLogin() {
        // Signs in locally with a token the server does not hold, so the presenter's request meets
        // an expired session.
        AccountManagerImpl.login(AccountUserInfo(uid = "1", token = "stale.token.value"))
        val shown = mutableListOf<String>()
        MainPresenter(object : MainContract.View {
            override fun getAdInfoSucc(data: AdInfo?) {}
            override fun showUpgradeDialog(data: UpgradeInfo, forced: Boolean) {}
            // Messages are recorded so the test can check that an expired session is handled by
            // the redirect alone, with nothing shown.
            override fun showErrorMessage(message: String) {
                shown.add(message)
            }
            override fun showErrorMessageDialog(error: ApiResponseError) {}
        }).getAdInfo()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        // The class is compared by its name as a string.
        assertEquals("com.torletec.zhuozan.baby.login.activity.LoginActivity", app.nextStartedActivity.component!!.className)
        assertNull(AccountManagerImpl.getAccountUserInfo())
        assertEquals(emptyList<String>(), shown)
    }

    @Test
    fun requestsCarryTheTokenAndASignature() {
        AccountManagerImpl.login(AccountUserInfo(uid = "1", token = "a.b.c"))
        var sent: Request? = null
        // Interceptors run in the order they are added, so the capturing one sees the request
        // after TokenInterceptor has changed it. It answers 200 itself, so nothing is sent to
        // 127.0.0.1.
        val client = OkHttpClient.Builder()
                .addInterceptor(TokenInterceptor())
                .addInterceptor(Interceptor { chain ->
                    sent = chain.request()
                    Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()
                })
                .build()
        client.newCall(Request.Builder().url("http://127.0.0.1/").build()).execute()

        assertEquals("a.b.c", sent!!.header("token"))
        // The header is read as "timestamp|nonce|signature"; fewer than three parts throws, and
        // any extra parts are ignored.
        val (timestamp, nonce, signature) = sent!!.header("signature")!!.split("|")
        // Recomputing from the sent timestamp and nonce must give the same signature.
        assertEquals(generateSignature(timestamp, nonce), signature)
    }

    @Test
    fun theEnvironmentChoosesTheServer() {
        val env = EnvPreferenceFactory(RuntimeEnvironment.getApplication())
        env.setEnvType(EnvType.TEST)
        assertEquals(EnvType.TEST.apiDomain, InitContentProvider.getApiDomain())
        env.setCustomDomain("http://127.0.0.1:8080")
        // The custom domain comes back with a trailing slash added, and setting it switches the
        // environment type to CUSTOM.
        assertEquals("http://127.0.0.1:8080/", InitContentProvider.getApiDomain())
        assertEquals(EnvType.CUSTOM, env.getEnvType())
    }
}
