/*
 * Follows the coin balance from the home header into `CoinActivity` and back. The test logs in a
 * known account through the API, reads its balance from the server, taps the header and builds
 * `CoinActivity` from the recorded for-result intent. It then checks the shown balance, pages the
 * coin record by scrolling, and returns the result to `main` so home's `CoinView` shows the
 * balance. Last, it checks that the `myCoin` route opens the same activity. A depth-first `first`
 * helper finds the nested views.
 */
package com.torletec.zhuozan.baby.mycoin

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.home.HomeFragment
import com.torletec.zhuozan.baby.home.widget.CoinView
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.mycoin.widgets.CoinRecordItemView
import com.torletec.zhuozan.baby.mycoin.widgets.ExchangeView
import com.torletec.zhuozan.baby.router.DadaRouterHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * My Da-coins, opened from the home header: the balance, the coin record page by page, and the
 * balance handed back to home.
 */
@RunWith(RobolectricTestRunner::class)
class CoinTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /**
     * Depth-first search for the first view of that class, this view included, or null when none
     * is found.
     */
    private fun <T : View> View.first(type: Class<T>): T? =
            if (type.isInstance(this)) type.cast(this)
            else (this as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { group.getChildAt(it).first(type) }.firstOrNull() }

    @Test
    fun theHomeHeadersCoinsOpenTheBalanceAndRecordWhichPagesOnAndHandsTheBalanceBack() {
        val account = ApiService.loginWithPassword("13800000001", "abc12345", "").blockingFirst().data!!
        // Stores the account without going through the login screen.
        AccountManagerImpl.login(AccountUserInfo(uid = account.uid, phone = account.phone, name = account.name, sex = account.sex, birthday = account.birthday, token = account.token))
        val balance = ApiService.getMyUserInfo().blockingFirst().data!!.coinNum!!
        val app = shadowOf(RuntimeEnvironment.getApplication())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        home.view!!.findViewById<View>(R.id.coinViewLayout).performClick()
        // It is started for result, so the balance can be handed back to `main` later.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(CoinActivity::class.java.name, request.intent.component!!.className)

        val coins = Robolectric.buildActivity(CoinActivity::class.java, request.intent).setup().get()
        // The first `TextView` inside `ExchangeView` is read as the balance.
        val count = coins.findViewById<ExchangeView>(R.id.exchangeView).first(TextView::class.java)!!
        StandIn.waitUntil { count.text == balance.toString() }
        coins.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // Idling lays out page 1 so the record list inside it can be found.
        shadowOf(Looper.getMainLooper()).idle()
        val records = coins.findViewById<View>(R.id.viewPager).first(CoinRecordItemView::class.java)!!.first(RecyclerView::class.java)!!
        val firstPage = records.adapter!!.itemCount
        // Scrolling far past the end makes the list load the next page, which the wait sees as a
        // larger item count.
        records.scrollBy(0, 100_000)
        StandIn.waitUntil { records.adapter!!.itemCount > firstPage }

        coins.finish()
        // Passes the activity's result code and intent back to `main`, which updates home's
        // `CoinView`.
        shadowOf(main).receiveResult(request.intent, shadowOf(coins).resultCode, shadowOf(coins).resultIntent)
        assertEquals(balance, home.view!!.findViewById<CoinView>(R.id.coinView).content)

        // The route path must also open `CoinActivity`.
        DadaRouterHelper.navigateTo(main, "/page/home/myCoin")
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        assertEquals(CoinActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
