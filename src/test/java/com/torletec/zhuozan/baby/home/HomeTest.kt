/*
 * Drives MainActivity's home fragment under Robolectric, with StandIn set up before each test and
 * closed after it. Each test compares what the views show with what HomeRepository or ApiService
 * returns for the same request. homeView builds the activity and stores it in main, which the
 * dialog lookup reads later. The tests wait on StandIn.waitUntil for the views to match, then
 * click and check the web page or dialog that follows. openedPage takes the started intent off the
 * queue, so each click is checked against its own start.
 */
package com.torletec.zhuozan.baby.home

import android.app.Dialog
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.business.ui.DraggableButton
import com.torletec.zhuozan.baby.home.model.api.HomeRepository
import com.torletec.zhuozan.baby.home.widget.BlockLayout
import com.torletec.zhuozan.baby.home.widget.VerticalPatternLayout
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.router.ActionHelper
import com.torletec.zhuozan.baby.web.WebBearerActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.torletec.zhuozan.framework.base.provider.model.ActionParams
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The home tab of the main screen against the stand-in: its modules, its pendant and the
 * purchase-result dialog.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * A getter, so each use fetches the shadow of the current application instead of keeping one
     * from when the instance was made.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Set only by homeView. purchaseDialog reads it, so homeView must run first in a test or this
     * lateinit read throws.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    private fun homeView(): View {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached by the next line.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // first throws if no HomeFragment is attached, and view!! throws if it has no view yet.
        return main.supportFragmentManager.fragments.first { it is HomeFragment }.view!!
    }

    /**
     * Depth-first, with the receiver before its children. So the i-th BlockLayout found is the
     * i-th block in layout order, which the first test relies on when it indexes blocks by module
     * position.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
            (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
                    ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } } ?: emptyList())

    /** The url of the web page the app opened next. */
    private fun openedPage(): String {
        // Peeks without taking. The next line takes the intent off the queue, so a later call sees
        // only newer starts.
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(WebBearerActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("url")!!
    }

    /** The header titles of the blocks on the home page, "" for a block without a header. */
    private fun ViewGroup.blockTitles() = all(BlockLayout::class.java).map { if (it.findViewById<View>(R.id.headerView).visibility == View.VISIBLE) it.title else "" }

    @Test
    fun theHomeTabShowsTheServersModulesATapRunsAnItemsActionAndSignInReloadsThem() {
        // The same request the fragment makes, read synchronously so the expected titles are known
        // before the screen is built.
        val modules = HomeRepository.requestMainPage().blockingFirst().data!!
        val content = homeView().findViewById<ViewGroup>(R.id.homeContentView)
        // Compares whole ordered lists, so a missing, extra or reordered block keeps the wait
        // going. A module without a title maps to "", as a hidden header does.
        StandIn.waitUntil { content.blockTitles() == modules.map { it.title.orEmpty() } }

        // indexOfFirst gives -1 when no module is "vertical", which makes the lookup on the next
        // line fail.
        val books = modules.indexOfFirst { it.type == "vertical" }
        // single() requires exactly one VerticalPatternLayout in that block. Its first child is
        // clicked and checked against the first item's action.
        content.all(BlockLayout::class.java)[books].all(VerticalPatternLayout::class.java).single().getChildAt(0).performClick()
        assertEquals(modules[books].items[0].action!!.targetUrl, openedPage())

        // Signs in through ApiService directly and hands the result to AccountManagerImpl, so the
        // login screen is never used.
        val account = ApiService.loginWithPassword("13800000002", "baby2020", "").blockingFirst().data!!
        AccountManagerImpl.login(AccountUserInfo(uid = account.uid, phone = account.phone, name = account.name, sex = account.sex, birthday = account.birthday, token = account.token))
        val userModules = HomeRepository.requestMainPage().blockingFirst().data!!
        // Makes the final wait meaningful: because the signed-in page differs in size, matching
        // its titles shows the blocks were rebuilt.
        assertNotEquals(modules.size, userModules.size)
        // Posting this event is the only step between the sign-in and the wait below.
        DadaEventHelper.post("user_in_out_login")
        StandIn.waitUntil { content.blockTitles() == userModules.map { it.title.orEmpty() } }
    }

    @Test
    fun anUnexpiredPendantFloatsOverHomeAndATapRunsItsAction() {
        // Fetched for the "home" position first, so its action is known before the button appears.
        val pendant = HomeRepository.requestPendant("home").blockingFirst().data!!
        val root = homeView().findViewById<ViewGroup>(R.id.rootLayout)
        StandIn.waitUntil { root.all(DraggableButton::class.java).isNotEmpty() }
        root.all(DraggableButton::class.java).single().performClick()
        assertEquals(pendant.action.targetUrl, openedPage())
    }

    /** The purchase dialog once it shows this title. */
    private fun purchaseDialog(title: String): Dialog {
        // A lambda, so each call looks the fragment up again. It gives null until a DialogFragment
        // tagged "purchaseDialog" is added and has a dialog.
        val dialog = { (main.supportFragmentManager.findFragmentByTag("purchaseDialog") as DialogFragment?)?.dialog }
        // Waiting on the title means a dialog still showing an earlier title is not taken.
        StandIn.waitUntil { dialog()?.findViewById<TextView>(R.id.commonTitleView)?.text?.toString() == title }
        return dialog()!!
    }

    @Test
    fun purchasesMadeOnTheWebBringTheirDialogsWhoseButtonOpensThePetRoom() {
        // The stand-in's data has two courses bought on the web shop with this phone.
        val phone = "13900000088"
        // The code is requested first, so StandIn.outbox(phone) has one to hand to the
        // verification login.
        ApiService.requestVerificationCode(phone).blockingFirst()
        val account = ApiService.loginWithVerificationCode(phone, StandIn.outbox(phone), "").blockingFirst().data!!
        AccountManagerImpl.login(AccountUserInfo(uid = account.uid, phone = account.phone, name = "果果", sex = 2, birthday = "2018-6-1", token = account.token))

        // Only builds the activity and stores main. The dialog is expected to appear without any
        // click.
        homeView()
        purchaseDialog("购买成功").findViewById<View>(R.id.commonConfirmView).performClick()
        assertEquals(AppConstant.PET_ROOM_URL, openedPage())

        // The shop page's action asks for the result of its own course.
        val course = ActionParams("k3ablmxsopt1t3qqiua8aitf", null, null, null, null, null, null, null, null, null, null)
        // Runs the action on main through ActionHelper, so this second dialog is raised by the
        // action itself. Only the first field of ActionParams is set.
        ActionHelper().setAction(Action("getPurchaseResult", null, null, null, null, null, course)).start(main)
        purchaseDialog("报名成功")
    }
}
