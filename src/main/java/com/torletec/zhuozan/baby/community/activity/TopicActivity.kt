/*
 * Shows a paginated list of community posts for one category, using the category id and title
 * passed in the launching Intent. onCreate reads those extras, sets up the status bar and views,
 * then asks the presenter for the first page. The presenter answers through setTopicPostData,
 * which builds a new adapter, and later pages arrive through setMorePosts. Swipe-to-refresh asks
 * for the first page again, and an invalid token starts a login check that refetches the posts
 * when it succeeds.
 */
package com.torletec.zhuozan.baby.community.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.mine.widget.MyPostsPageAdapter
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_topic.*

class TopicActivity : AppCompatActivity(), TopicContract.View {
    private val presenter: TopicContract.Presenter = TopicPresenter(this)
    private lateinit var categoryId: String
    // Serves both as the page size given to the recycler view and as the threshold for detecting
    // the last page; for example, a page of 12 posts is under 20, so no further loads follow.
    private val pageSize = 20
    override fun setMorePosts(posts: CommunityPosts) {
        // The cast relies on setTopicPostData having already installed a MyPostsPageAdapter.
        val adapter = pageRecyclerView.adapter as MyPostsPageAdapter
        val data = posts.posts
        if (data != null && !data.isEmpty()) {
            // A page shorter than pageSize is the last one
            if (data.size < pageSize) {
                adapter.setLastPage(true)
                adapter.addData(data, false)
            } else {
                adapter.addData(data, false)
            }
        } else {
            // A null or empty page also ends pagination and clears the loading state.
            adapter.setLastPage(true)
            adapter.loadFinished()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)

        categoryId = intent.getStringExtra("categoryId")
        // The title may be absent and then shows as empty text, while categoryId is expected to be
        // present.
        val title = intent.getStringExtra("categoryTag")?:""

        setupStatusBar()
        setupViews(title)
        fetchTopicPosts()
    }

    private fun setupStatusBar() {
        StatusBarHelper.setTranslucent(this, true)
        StatusBarHelper.setLightStatusBar(this, true)
        val barHeight = StatusBarHelper.getStatusBarHeight(this)
        parentView.setPadding(0, barHeight, 0, 0)
    }

    private fun setupViews(title: String) {
        titleTextView.text = title
        swipeView.setOnRefreshListener {
            // A refresh reloads the first page, so the following setTopicPostData call replaces
            // the whole adapter.
            presenter.getTopicPostList(categoryId)
        }
        backImageView.setOnClickListener { finish() }
        pageRecyclerView.setEachPageCount(pageSize)
    }

    private fun fetchTopicPosts() {
        presenter.getTopicPostList(categoryId)
    }

    override fun setTopicPostData(posts: CommunityPosts) {
        val adapter = MyPostsPageAdapter(this,posts)
        pageRecyclerView.layoutManager = GridLayoutManager(this, 1)
        pageRecyclerView.adapter = adapter
        val footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, pageRecyclerView, false)
        adapter.setFooterView(footerView)
        // A first page shorter than pageSize is treated as the only page, so no load-more is
        // triggered.
        adapter.setLastPage(adapter.itemCount < pageSize)
        adapter.setOnPostClickListener { postId -> openPostDetail(postId)
        }
        // Next-page requests reuse the same category id and come back through setMorePosts.
        pageRecyclerView.setLoadMoreCallback {
            presenter.loadMorePosts(categoryId)
        }
    }

    private fun openPostDetail(postId: String?) {
        if (postId != null) {
            val intent = Intent(this,PostDetailsActivity::class.java)
            intent.putExtra("postId", postId)
            startActivityForResult(intent, 0)
        }
    }

    override fun stopRefreshing() {
        if (swipeView.isRefreshing) {
            swipeView.isRefreshing = false
        }
    }
    @SuppressLint("CheckResult")
    override fun onTokenInvalid() {
        // The subscription is not stored, which is why CheckResult is suppressed; the posts are
        // refetched only when the check emits true.
        LoginChecker().checkLogin(this).subscribe {
            if (it) {
                fetchTopicPosts()
            }
        }
    }

    override fun showErrorMessage(message: String) {
        Log.e("TopicActivity","error message:$message")
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {

    }

    override fun onDestroy() {
        // The presenter is notified before the activity itself is torn down.
        presenter.onDestroy()
        super.onDestroy()
    }
}
