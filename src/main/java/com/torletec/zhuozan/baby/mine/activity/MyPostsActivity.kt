/*
 * Lists the user's own posts in pages of PAGE_SIZE. The presenter loads the first page on open and
 * on pull-to-refresh, and answers with setCommunityData. It loads further pages when the list
 * reaches its end, and answers with setMorePosts. Each first page builds a fresh adapter, so a
 * refresh drops the pages loaded before it.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.community.activity.PostDetailsActivity
import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.model.Posts
import com.torletec.zhuozan.baby.mine.widget.MyPostsPageAdapter
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_my_posts.*

/**
 * 我的帖子：20 条一页，下拉刷新，滑到底加载下一页
 */
@Route(path = "/page/community/myPost")
class MyPostsActivity : BaseActivity(), MyPostsContract.View {

    private val presenter: MyPostsContract.Presenter = MyPostsPresenter(this)

    private var adapter: MyPostsPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_posts)
        StatusBarHelper.setTranslucent(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        headerCenterTxt.setText(R.string.my_posts_title)
        goBackLayout.setOnClickListener { finish() }
        // One span, so the grid lays the posts out as a single column.
        pageRecyclerView.layoutManager = GridLayoutManager(this, 1)
        pageRecyclerView.setEachPageCount(PAGE_SIZE)
        pageRecyclerView.setLoadMoreCallback { presenter.loadMorePosts() }
        swipeView.setOnRefreshListener { presenter.getMyPostsData() }
        presenter.getMyPostsData()
    }

    override fun setCommunityData(community: CommunityPosts?) {
        community ?: return
        // A fresh adapter replaces any earlier one, which is how a refresh clears the old pages.
        val adapter = MyPostsPageAdapter(this, community)
        pageRecyclerView.adapter = adapter
        adapter.setFooterView(LayoutInflater.from(this).inflate(R.layout.item_footer, pageRecyclerView, false))
        // A first page shorter than a full page is also the last one: 12 posts mark the footer
        // finished, while exactly 20 leave room for more.
        adapter.setLastPage((community.posts?.size ?: 0) < PAGE_SIZE)
        // Posts without an id open nothing.
        adapter.setOnPostClickListener { postId ->
            postId?.let { startActivity(Intent(this, PostDetailsActivity::class.java).putExtra("postId", it)) }
        }
        this.adapter = adapter
    }

    override fun setMorePosts(data: List<Posts>?) {
        // More posts that arrive before any first page are ignored.
        val adapter = adapter ?: return
        // A short or empty page ends paging. With 7 posts, the footer is marked finished at once
        // and the 7 are appended; with null, the footer is marked finished and nothing is
        // appended.
        if (data.isNullOrEmpty() || data.size < PAGE_SIZE) {
            adapter.setLastPage(true)
            adapter.loadFinished()
        }
        data?.let { adapter.addData(it, false) }
    }

    override fun stopRefreshing() {
        swipeView.isRefreshing = false
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
