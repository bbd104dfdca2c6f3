/*
 * Exercises the mine tab's pages end to end. Each test signs in a fresh phone number through
 * `StandIn` or a direct `ApiService` login, then builds the screen under test and drives its
 * views. Started activities are only recorded. Tests take the intent, often through `started`,
 * which drains the queue up to the wanted class, build the next activity from it, and feed results
 * back with `receiveResult`. Most checks wait on `StandIn.waitUntil` for a toast, a finishing
 * screen or a list count, then confirm the server's state through the API services. The last two
 * tests insert `MediaStore` rows and call `notifyChange` to drive the screenshot watcher.
 */
package com.torletec.zhuozan.baby.mine

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.m7.imkfsdk.chat.ChatActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.address.activity.AddressEditActivity
import com.torletec.zhuozan.baby.address.activity.AddressListActivity
import com.torletec.zhuozan.baby.address.model.api.AddressApiService
import com.torletec.zhuozan.baby.address.widgets.AddressFormLayout
import com.torletec.zhuozan.baby.feedback.activity.FeedbackActivity
import com.torletec.zhuozan.baby.home.model.api.HomeRepository
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.mine.activity.BindPhoneActivity
import com.torletec.zhuozan.baby.mine.activity.BindPhoneVerifyActivity
import com.torletec.zhuozan.baby.mine.activity.InvitationCodeActivity
import com.torletec.zhuozan.baby.mine.activity.InvitedListActivity
import com.torletec.zhuozan.baby.mine.model.api.MineApiService
import com.torletec.zhuozan.baby.mine.widget.FormsLayout
import com.torletec.zhuozan.baby.mycoin.CoinActivity
import com.torletec.zhuozan.baby.router.ActionHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The mine tab's pages against the stand-in: invitation code and friends, addresses, feedback,
 * customer service.
 */
@RunWith(RobolectricTestRunner::class)
class MinePagesTest {

    /**
     * The application's shadow, read anew on each access. Tests use it to grant permissions and to
     * read or clear started activities.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()


    /**
     * Fills in the code and taps commit. It returns the screen so the caller can check whether it
     * finished.
     */
    private fun bind(code: String): InvitationCodeActivity {
        val screen = Robolectric.buildActivity(InvitationCodeActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.invitationCodeInputView).setText(code)
        screen.findViewById<TextView>(R.id.commitButton).performClick()
        return screen
    }

    @Test
    fun aBoundInvitationCodeShowsInTheInvitersFriendList() {
        val inviter = StandIn.signInNewAccount("13600000051")
        // `substringAfter` keeps everything after the first `inviteCode=`. For example,
        // `...?inviteCode=AB12` gives `AB12`, and a URL without the key would give the whole
        // string.
        val code = MineApiService.getInvitedGeneral().blockingFirst().data!!.shareUrl().substringAfter("inviteCode=")
        // Signing in the second account makes it current, so `own` is the invitee's own code.
        StandIn.signInNewAccount("13600000052")
        val own = MineApiService.getInvitedGeneral().blockingFirst().data!!.shareUrl().substringAfter("inviteCode=")

        // One's own code and an unknown one are refused.
        for (refused in listOf(own, "ZZZZZZZZ")) {
            // Each refused code must raise the failure toast and leave the screen open.
            val screen = bind(refused)
            StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "绑定邀请码失败。" }
            assertFalse(screen.isFinishing)
            // Resetting the toasts keeps the next wait from matching the previous failure toast.
            ShadowToast.reset()
        }
        val screen = bind(code)
        StandIn.waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Binding the same code again after success is refused as well.
        bind(code)
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "绑定邀请码失败。" }

        // Switches back to the inviter to read the friend list.
        AccountManagerImpl.login(inviter)
        val friends = Robolectric.buildActivity(InvitedListActivity::class.java).setup().get()
        StandIn.waitUntil { friends.findViewById<TextView>(R.id.invitedNumView).text == "1" }
        // One bound friend earns the inviter 50 coins, shown on the page and in the server's
        // `coinNum`.
        assertEquals("50", friends.findViewById<TextView>(R.id.daCoinNumber).text)
        assertEquals(1, friends.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(50, ApiService.getMyUserInfo().blockingFirst().data!!.coinNum)
    }

    @Test
    fun anAddressIsAddedListedChangedAndDeleted() {
        StandIn.signInNewAccount("13600000053")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(3).performClick()
        val menu = main.findViewById<ViewGroup>(R.id.menuItemsLayout)
        // The menu rows fill in later. `performClick` returns a Boolean, so `?.performClick() !=
        // null` is true exactly when the row was found and clicked, which ends the wait.
        StandIn.waitUntil { menu.find { it is FormsLayout && it.formContent == "我的地址" }?.performClick() != null }
        // `started` skips any activities recorded before the address list.
        val list = Robolectric.buildActivity(AddressListActivity::class.java, started(AddressListActivity::class.java)).setup()
        list.get().findViewById<TextView>(R.id.addAddressBtnTv).performClick()
        val edit = Robolectric.buildActivity(AddressEditActivity::class.java, app.nextStartedActivity).setup().get()
        edit.findViewById<AddressFormLayout>(R.id.nameFormLayout).content = "王妈妈"
        // The seven-digit number fails the format check, so the toast shows and the edit screen
        // stays open.
        edit.findViewById<AddressFormLayout>(R.id.phoneFormLayout).content = "1360000"
        edit.findViewById<AddressFormLayout>(R.id.addressFormLayout).content = "上海市徐汇区1号"
        edit.findViewById<TextView>(R.id.saveButton).performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "手机号格式不正确" }
        assertFalse(edit.isFinishing)

        edit.findViewById<AddressFormLayout>(R.id.phoneFormLayout).content = "13600000053"
        edit.findViewById<TextView>(R.id.saveButton).performClick()
        StandIn.waitUntil { edit.isFinishing }
        // The list is cycled through pause and resume before the new row is awaited.
        list.pause().resume()
        val rows = list.get().findViewById<RecyclerView>(R.id.addressRv)
        // The test also waits for row 0's view holder, because the next steps click inside it.
        StandIn.waitUntil { rows.adapter!!.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null }

        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.editAddressIv).performClick()
        val change = Robolectric.buildActivity(AddressEditActivity::class.java, app.nextStartedActivity).setup().get()
        change.findViewById<AddressFormLayout>(R.id.addressFormLayout).content = "上海市徐汇区2号"
        change.findViewById<TextView>(R.id.saveButton).performClick()
        StandIn.waitUntil { change.isFinishing }
        // `single()` fails unless the server holds exactly one address.
        assertEquals("上海市徐汇区2号", AddressApiService.getAddresses().blockingFirst().data!!.single().address)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
        StandIn.waitUntil { rows.adapter!!.itemCount == 0 }
        assertTrue(AddressApiService.getAddresses().blockingFirst().data!!.isEmpty())
    }

    @Test
    fun feedbackIsSentWithItsPicture() {
        StandIn.signInNewAccount("13600000054")
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Submitting with no text must only raise the toast asking for content.
        screen.findViewById<TextView>(R.id.submitButton).performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "请填写反馈内容" }

        val picture = File(screen.cacheDir, "feedback-test.png")
        // Writes a 40 by 40 PNG into the cache for the pick result to point at.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        screen.findViewById<TextView>(R.id.addImageView).performClick()
        // The `ForResult` record keeps the request code, so `receiveResult` reaches the screen's
        // result handling.
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        screen.findViewById<EditText>(R.id.feedbackInputView).setText("课程很好")
        screen.findViewById<TextView>(R.id.submitButton).performClick()
        StandIn.waitUntil { screen.isFinishing }
        // The thanks toast reports one attached picture.
        assertEquals("感谢反馈（1 张图片）", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWeChatOnlyAccountReachesTheCustomerServiceChat() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.wechatLogin).performClick()
        // The broadcast delivers the auth code that the login screen waits for after the WeChat
        // tap.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.torletec.zhuozan.baby.WECHAT_AUTH").putExtra("code", "wx-only-61"))
        StandIn.waitUntil { login.isFinishing }
        // The account signed in this way has no phone.
        assertEquals("", AccountManagerImpl.getAccountUserInfo()!!.phone)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(3).performClick()
        // Earlier recorded activities are cleared so the next one found is the chat.
        app.clearNextStartedActivities()
        main.supportFragmentManager.fragments.first { it is MineFragment }.view!!.findViewById<View>(R.id.customerServiceView).performClick()
        StandIn.passGrownUpCheck()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        assertEquals(ChatActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    /**
     * Depth-first search that returns this view if it matches, else the first match among the
     * children in order, or null when none matches.
     */
    private fun View.find(test: (View) -> Boolean): View? = if (test(this)) this
            else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(test) } }

    /** Waits for the next started activity of that class; those started before it are passed over. */
    private fun started(type: Class<*>): Intent {
        // `found` is set inside the lambda so the match survives the wait.
        var found: Intent? = null
        StandIn.waitUntil {
            // Each poll drains the queue until it finds the class or `nextStartedActivity` returns
            // null. Intents of other classes taken on the way are dropped.
            found = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    @Test
    fun aWeChatAccountBindsAFreePhoneFromARouteThatNeedsOneAndTheRouteGoesOn() {
        // Logs in through the API and stores the account directly, with no login screen.
        val wx = ApiService.loginWithWeChat("wx-bind-55", "").blockingFirst().data!!
        AccountManagerImpl.login(AccountUserInfo(register = wx.register, uid = wx.uid, phone = wx.phone, name = wx.name, sex = wx.sex, birthday = wx.birthday, token = wx.token))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home page's 我的Da币 item: its route asks for a bound phone first.
        val coins = HomeRepository.requestMainPage().blockingFirst().data!!.flatMap { it.items }.first { it.title == "我的Da币" }
        // Running the item's route from `main` must first start `BindPhoneActivity`.
        ActionHelper().setAction(coins.action!!).start(main)
        val bindIntent = started(BindPhoneActivity::class.java)
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, bindIntent).setup().get()

        bind.findViewById<EditText>(R.id.mobileInputView).setText("13800000001")
        bind.findViewById<View>(R.id.nextStepButton).performClick()
        // The first number is refused with the already-bound toast.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "该手机号已绑定其他账号" }
        bind.findViewById<EditText>(R.id.mobileInputView).setText("13600000055")
        bind.findViewById<View>(R.id.nextStepButton).performClick()
        val verifyIntent = started(BindPhoneVerifyActivity::class.java)
        val verify = Robolectric.buildActivity(BindPhoneVerifyActivity::class.java, verifyIntent).setup().get()
        // `outbox` is retried until a call succeeds without throwing, meaning a code has been sent
        // to that number.
        StandIn.waitUntil { runCatching { StandIn.outbox("13600000055") }.isSuccess }
        // Entering the code alone finishes the verify screen; no button is pressed.
        verify.findViewById<EditText>(R.id.edit_text_view).setText(StandIn.outbox("13600000055"))
        StandIn.waitUntil { verify.isFinishing }
        assertEquals("13600000055", ApiService.getMyUserInfo().blockingFirst().data!!.phone)

        // Results are handed back up by hand. Verify's result finishes bind, and bind's result
        // lets `main`'s route go on to `CoinActivity`.
        shadowOf(bind).receiveResult(verifyIntent, shadowOf(verify).resultCode, null)
        assertTrue(bind.isFinishing)
        shadowOf(main).receiveResult(bindIntent, shadowOf(bind).resultCode, null)
        // `started` waits for `CoinActivity`, so the route's end is proven just by reaching it.
        started(CoinActivity::class.java)
    }


    @Test
    fun aScreenshotBringsTheDialogThatOpensFeedbackWithThePicture() {
        StandIn.signInNewAccount("13600000056")
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The system saves a screenshot in the media store, with the time it was taken, and tells of its new picture.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20190301.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots")
            // `DATE_TAKEN` is set to now, so the picture counts as a fresh screenshot.
            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        }
        val shot = main.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        // Reads the file path the media store assigned, so the next line can write a real 72 by
        // 128 PNG there.
        val path = main.contentResolver.query(shot, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The change notice is what the screenshot watcher reacts to.
        main.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)

        // The lambda looks the fragment up on every call, so the wait sees it once it is added.
        val dialog = { main.supportFragmentManager.findFragmentByTag("FeedbackDialog") }
        StandIn.waitUntil { dialog()?.view != null }
        // The dialog's button is found by its label text.
        dialog()!!.view!!.find { it is TextView && it.text.toString() == main.getString(R.string.feedback_screenshot_button) }!!.performClick()
        // The feedback screen started from the dialog must submit with one picture attached.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, started(FeedbackActivity::class.java)).setup().get()
        feedback.findViewById<EditText>(R.id.feedbackInputView).setText("这一页的字太小")
        feedback.findViewById<TextView>(R.id.submitButton).performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "感谢反馈（1 张图片）" }
    }

    @Test
    fun anOldScreenshotFoundAgainOnALaterChangeBringsNoDialog() {
        StandIn.signInNewAccount("13600000057")
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The newest picture is yesterday's screenshot, and a later change to the media store finds it again.
        main.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20190228.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots")
            // 86,400,000 ms is one day, so the picture dates from yesterday.
            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() - 86_400_000)
        })
        main.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        // The watcher logs under `ScreenShotHelper`, and its last message names the rejection.
        StandIn.waitUntil { ShadowLog.getLogsForTag("ScreenShotHelper").isNotEmpty() }
        assertEquals("Not screenshot event", ShadowLog.getLogsForTag("ScreenShotHelper").last().msg)
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("FeedbackDialog"))
    }
}
