/*
 * Drives the community screens against the StandIn server: the feed on the main screen's discover
 * tab, post details with replies and likes, posting with a picture, my posts and deleting. Most
 * tests first sign a new account in straight through the API and create posts with
 * CommunityApiService, then open real activities with Robolectric and poll them through
 * StandIn.waitUntil until the expected text shows. Activities that a screen starts are read from
 * the application shadow, built by hand and given results with receiveResult, as Android would do.
 * Checks on the screen are often repeated against the API to show the server stored the change.
 */
package com.torletec.zhuozan.baby.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.community.activity.PostDetailsActivity
import com.torletec.zhuozan.baby.community.activity.PostingActivity
import com.torletec.zhuozan.baby.community.activity.TopicActivity
import com.torletec.zhuozan.baby.community.api.CommunityApiService
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.mine.activity.MyPostsActivity
import com.torletec.zhuozan.baby.ui.dialog.InterruptDialog
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.util.UUID

/**
 * The community screens against the stand-in server: feed, post details, replies, posting, my
 * posts and deleting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class CommunityTest {

    /**
     * Shadow of the application, read again on each access; it tells which activity a screen
     * started last and which popup window showed last.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    /** A new account, signed in by SMS code straight through the API. */
    private fun signIn(phone: String) {
        // The code comes back from StandIn.outbox, so the login uses exactly the code the server
        // issued for this phone.
        ApiService.requestVerificationCode(phone).blockingFirst()
        val account = ApiService.loginWithVerificationCode(phone, StandIn.outbox(phone), "").blockingFirst().data!!
        // Unlike StandIn.signInNewAccount this keeps the account's permissions, which the
        // long-press floor reply in aReplyAndAReplyOnItAreSentAndShow depends on.
        AccountManagerImpl.login(AccountUserInfo(uid = account.uid, phone = account.phone, name = account.name, sex = account.sex,
                birthday = account.birthday, token = account.token, permissions = account.permissions))
    }

    /**
     * Creates a post with a random UUID as its first argument, then returns the id at position 0
     * of a one-item page of my posts, taken as the post just made.
     */
    private fun post(title: String): String {
        CommunityApiService.posting(UUID.randomUUID().toString(), title, "").blockingFirst()
        return CommunityApiService.getMyPostsData(0, 1).blockingFirst().data!!.posts!![0].postId
    }

    /** Every text shown under view. */
    private fun texts(view: View): List<String> =
            if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Polls until text is the whole text of some TextView anywhere in the activity's window,
     * failing after waitUntil's limit.
     */
    private fun Activity.waitFor(text: String) = StandIn.waitUntil { text in texts(window.decorView) }

    /**
     * Opens a fully set up PostDetailsActivity for postId, passed in the "postId" extra.
     */
    private fun details(postId: String) =
            Robolectric.buildActivity(PostDetailsActivity::class.java, Intent().putExtra("postId", postId)).setup().get()

    /** The main screen on the discover tab, and its feed. */
    private fun feed(): Pair<MainActivity, RecyclerView> {
        // Child 1 of linearGroup is tapped as the discover tab.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(1).performClick()
        // Runs the tap's pending tasks; the community list is then polled for, since it may only
        // exist once the tab's page is built.
        shadowOf(Looper.getMainLooper()).idle()
        StandIn.waitUntil { main.findViewById<View>(R.id.communityRecyclerView) != null }
        return main to main.findViewById(R.id.communityRecyclerView)
    }

    @Test
    fun theFeedShowsTheServersPostsAndPagesOn() {
        signIn("13910000001")
        // Twenty new posts, so the first page of the feed is filled by them alone.
        repeat(20) { post("打卡 $it") }
        val (_, list) = feed()
        // The last post made must show before the item count is checked.
        StandIn.waitUntil { "打卡 19" in texts(list) }
        // The banner's header, the first 20 posts and the footer.
        assertEquals(22, list.adapter!!.itemCount)
        // Each poll scrolls 5000 px further down, so the loop goes on until paging brings in a
        // post that is not among the twenty made here.
        StandIn.waitUntil { list.scrollBy(0, 5000); "亲子共读打卡第七天" in texts(list) }
    }

    @Test
    fun aPostShowsWithItsRepliesAndALikeCounts() {
        signIn("13910000002")
        // Finds the server's existing post by its title in one page of up to 100 posts.
        val id = CommunityApiService.loadMorePosts(0, 100, "2").blockingFirst().data!!.posts!!.first { it.title == "每天睡前唱一首英文儿歌" }.postId
        val screen = details(id)
        screen.waitFor("好歌！")
        assertTrue(texts(screen.window.decorView).containsAll(listOf("每天睡前唱一首英文儿歌", "我们也在唱 Twinkle Twinkle！", "推荐 Super Simple Songs。")))
        // Reads the like count in the list's child 1, taken as the first reply's row; a function,
        // so every call looks up the current view.
        val likes = { s: PostDetailsActivity -> s.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).findViewById<TextView>(R.id.replyLikeCountView) }
        assertEquals("2", likes(screen).text)
        (likes(screen).parent as View).findViewById<View>(R.id.replyLikeView).performClick()
        StandIn.waitUntil { likes(screen).text == "3" }
        val again = details(id)
        // A new details screen loads the count from the server, so 3 here shows the like was
        // stored; runCatching answers false while child 1 does not exist yet.
        StandIn.waitUntil { runCatching { likes(again).text == "3" }.getOrDefault(false) }
    }

    @Test
    fun theBannerOpensItsTopicWithThatTopicsPosts() {
        val (main, _) = feed()
        // The first recommended item turns visible once its data has arrived; only then is it
        // tapped.
        StandIn.waitUntil { main.findViewById<ViewGroup>(R.id.recommendLayout)?.getChildAt(0)?.visibility == View.VISIBLE }
        main.findViewById<ViewGroup>(R.id.recommendLayout).getChildAt(0).performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val topic = Robolectric.buildActivity(TopicActivity::class.java, app.nextStartedActivity).setup().get()
        topic.waitFor("亲子共读打卡第七天")
        // The topic screen should hold only its own topic's posts: the reading post is there, the
        // song post is not.
        assertTrue("亲子阅读" in texts(topic.window.decorView))
        assertFalse("每天睡前唱一首英文儿歌" in texts(topic.window.decorView))
    }

    @Test
    fun aReplyAndAReplyOnItAreSentAndShow() {
        signIn("13800000001")
        val id = post("绘本求推荐")
        val screen = details(id)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val send = { text: String ->
            screen.findViewById<EditText>(R.id.commentEditView).setText(text)
            screen.findViewById<View>(R.id.commentSendButton).performClick()
        }
        // The header "全部回复 0" shows the details have loaded before the first send.
        screen.waitFor("全部回复 0")
        send("Brown Bear 很好")
        StandIn.waitUntil { "Brown Bear 很好" in texts(list) }
        assertTrue("全部回复 1" in texts(screen.window.decorView))
        // A reply on that reply joins its floor at once.
        list.getChildAt(1).performClick()
        send("同意")
        StandIn.waitUntil { "同意" in texts(list) }
        // So does one in its floor, from the long press menu (permission "1001").
        list.getChildAt(1).performLongClick()
        // The popup's entry for replying inside the floor.
        findText(app.latestPopupWindow.contentView, "楼中回复")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        send("我也是")
        StandIn.waitUntil { "我也是" in texts(list) }
        // The server should list two children under the first reply: the one sent after the tap
        // and the one from the menu.
        assertEquals(2, CommunityApiService.loadPostDetails(id, "", 20).blockingFirst().data!!.replies!![0].children!!.size)
    }

    @Test
    fun aReplyRefusedForAnExpiredSessionDoesNotStopTheNextOne() {
        signIn("13910000010")
        val id = post("过期后回复")
        val screen = details(id)
        val send = { text: String ->
            screen.findViewById<EditText>(R.id.commentEditView).setText(text)
            screen.findViewById<View>(R.id.commentSendButton).performClick()
        }
        screen.waitFor("全部回复 0")
        // Signs out on the server only, so the app keeps its old token and the first send is
        // refused.
        ApiService.logout().blockingFirst()
        send("第一条")
        // The refusal should start LoginActivity; the test signs in again through the API instead
        // of using that screen.
        StandIn.waitUntil { app.peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        signIn("13910000010")
        send("第二条")
        // The second reply has to get through on the same screen after the refused one.
        StandIn.waitUntil { "第二条" in texts(screen.findViewById<RecyclerView>(R.id.recyclerView)) }
    }

    @Test
    fun aSignedOutUserIsSentToLoginBeforePosting() {
        // Opened with nobody signed in, so the posting button should start LoginActivity.
        val (main, _) = feed()
        main.findViewById<View>(R.id.communityPostingView).performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewPostWithAPictureAppearsInTheFeedAndInMyPosts() {
        signIn("13910000004")
        val (main, list) = feed()
        // The adapter being set shows the feed has loaded before posting starts.
        StandIn.waitUntil { list.adapter != null }
        main.findViewById<View>(R.id.communityPostingView).performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val postingIntent = app.nextStartedActivity
        val posting = Robolectric.buildActivity(PostingActivity::class.java, postingIntent).setup().get()
        // The picker starts an activity whose result, the picture, is handed back below with
        // receiveResult.
        posting.findViewById<View>(R.id.imgPickerLayout).performClick()
        val picture = File(posting.cacheDir, "photo.png")
        // An 8x6 PNG in the cache directory, so what the server stores can be compared with it
        // byte for byte.
        picture.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(posting).receiveResult(app.nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        posting.findViewById<EditText>(R.id.postingTitleView).setText("周末去动物园")
        posting.findViewById<View>(R.id.postingSendView).performClick()
        StandIn.waitUntil { posting.isFinishing }
        // Passes the posting screen's result and data back to the main screen, so the feed shows
        // the new post.
        shadowOf(main).receiveResult(postingIntent, shadowOf(posting).resultCode, shadowOf(posting).resultIntent)
        StandIn.waitUntil { "周末去动物园" in texts(list) }

        val newest = CommunityApiService.getCommunityData().blockingFirst().data!!.posts!![0]
        // The newest post's single image URL must serve exactly the bytes of the file that was
        // picked.
        assertArrayEquals(picture.readBytes(), URL(newest.formData!!.single()).readBytes())
        // My posts, from the mine tab's menu.
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(3).performClick()
        StandIn.waitUntil { main.window.decorView.findViewWithTag<View>("我的帖子") != null }
        main.window.decorView.findViewWithTag<View>("我的帖子").performClick()
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val myPosts = app.nextStartedActivity
        assertEquals(MyPostsActivity::class.java.name, myPosts.component!!.className)
        val mine = Robolectric.buildActivity(MyPostsActivity::class.java, myPosts).setup().get()
        mine.waitFor("周末去动物园")
    }

    @Test
    fun deletingOnesPostRemovesItAndItIsThenNotFound() {
        signIn("13910000005")
        val id = post("明天删掉")
        val screen = details(id)
        screen.waitFor("明天删掉")
        screen.findViewById<View>(R.id.postMenuView).performClick()
        val menu = app.latestPopupWindow.contentView
        (menu as ViewGroup).let { root -> findText(root, "删除帖子")!!.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation is the only InterruptDialog in the fragment manager; clicking its
        // cancelView goes on with the deletion, as the wait for finishing below expects.
        val confirm = screen.supportFragmentManager.fragments.filterIsInstance<InterruptDialog>().single()
        confirm.view!!.findViewById<View>(R.id.cancelView).performClick()
        StandIn.waitUntil { screen.isFinishing }
        // The details screen should close with RESULT_OK, and the server should no longer list the
        // post.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(CommunityApiService.getMyPostsData(0, 20).blockingFirst().data!!.posts!!.none { it.postId == id })

        val gone = details(id)
        // Opening the deleted post again should end in the visible not-found view.
        StandIn.waitUntil { gone.findViewById<View>(R.id.notFindTextView)?.visibility == View.VISIBLE }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when there
     * is none.
     */
    private fun findText(view: View, text: String): View? =
            if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { findText(g.getChildAt(it), text) }.firstOrNull() }
}
