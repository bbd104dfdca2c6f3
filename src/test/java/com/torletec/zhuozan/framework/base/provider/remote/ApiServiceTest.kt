/*
 * One test walks SMS login against StandIn's server: it requests a code and reads it from
 * StandIn.outbox. It then sees a wrong code refused, logs in with the right one and uses the token
 * until logout ends it. blockingFirst makes each call wait for its answer, so the steps run
 * strictly in order.
 */
package com.torletec.zhuozan.framework.base.provider.remote

import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's API calls against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun smsLoginGivesATokenThatWorksUntilLogout() {
        val phone = "13912345678"
        assertEquals(0, ApiService.requestVerificationCode(phone).blockingFirst().code)
        val code = StandIn.outbox(phone)

        // The wrong code always differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        val refused = ApiService.loginWithVerificationCode(phone, if (code == "000000") "111111" else "000000", "push").blockingFirst()
        assertNotEquals(0, refused.code)

        val login = ApiService.loginWithVerificationCode(phone, code, "push").blockingFirst()
        assertEquals(0, login.code)
        val account = login.data!!
        assertTrue(account.register)
        // Later calls get the token from the account stored here, so the user-info request depends
        // on this login.
        AccountManagerImpl.login(AccountUserInfo(uid = account.uid, phone = account.phone, token = account.token))

        assertEquals(phone, ApiService.getMyUserInfo().blockingFirst().data!!.phone)
        assertEquals(0, ApiService.logout().blockingFirst().code)
        // The same token, once logged out, gets code -10 instead of 0.
        assertEquals(-10, ApiService.getMyUserInfo().blockingFirst().code)
    }
}
