/*
 * Shows the community home in a paged, pull-to-refresh list that CommunityPresenter drives through
 * the View2 callbacks. onViewCreated wires the views, then asks the presenter for the local data
 * and then the server data. setCommunityData replaces the whole PageAdapter, while setMorePosts
 * appends to the current one. Posting and post details are opened for a result, and an OK result
 * from either reloads the home data. A broadcast carrying a reply count updates the matching post
 * in place.
 */
package com.torletec.zhuozan.baby.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.BaseFragment
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.community.activity.PostDetailsActivity
import com.torletec.zhuozan.baby.community.activity.PostingActivity
import com.torletec.zhuozan.baby.community.model.Community
import com.torletec.zhuozan.baby.community.model.Posts
import com.torletec.zhuozan.baby.community.widget.OnItemClickCallback
import com.torletec.zhuozan.baby.community.widget.PageAdapter
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.fragment_community.*

/**
 * The parent community: the cached feed at once, then the fresh one; pull to refresh, pages of
 * 20 at the end. A post opens its detail; a deleted one reloads the feed, so does a new one.
 */
class CommunityFragment : BaseFragment(), CommunityContract.View2 {

    private val presenter: CommunityContract.Presenter = CommunityPresenter(this)
    // Null until the first non-null setCommunityData. Until then, later pages and reply-count
    // updates are dropped.
    private var adapter: PageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_community, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        communityRecyclerView.layoutManager = LinearLayoutManager(context)
        // The list compares its whole item count, header and footer included, with PAGE_SIZE
        // before it asks for more.
        communityRecyclerView.setEachPageCount(PAGE_SIZE)
        communityRecyclerView.setLoadMoreCallback { presenter.loadMorePosts() }
        communitySwipeView.setOnRefreshListener { presenter.getCommunityData() }
        communityPostingView.setOnClickListener {
            // Posting needs a signed-in user. checkLogin answers asynchronously, and the posting
            // screen opens only when it emits true.
            LoginChecker().checkLogin(activity!!).subscribe { signedIn ->
                if (signedIn) startActivityForResult(Intent(context, PostingActivity::class.java), REQUEST_POST)
            }
        }
        // Keeps a post's reply count in step when a reply is published on the detail screen. A
        // missing postId becomes an empty string and a missing count becomes 0.
        DadaEventHelper.observe(this, "update_reply_action") { intent ->
            adapter?.updateReplyCount(intent.getStringExtra("postId").orEmpty(), intent.getIntExtra("replyNum", 0))
        }
        // Local data is requested before the server call. Each answer that reaches
        // setCommunityData replaces the adapter built by the one before.
        presenter.loadLocalData()
        presenter.getCommunityData()
    }

    override fun setCommunityData(community: Community?) {
        // A null answer leaves the current list as it is.
        community ?: return
        val inflater = LayoutInflater.from(context)
        adapter = PageAdapter(context!!, community).apply {
            setOnItemClickCallback(object : OnItemClickCallback {
                override fun onItemClick(postId: String) {
                    startActivityForResult(Intent(context, PostDetailsActivity::class.java).putExtra("postId", postId), REQUEST_POST)
                }
            })
            setHeaderView(inflater.inflate(R.layout.layout_community_header, communityRecyclerView, false))
            setFooterView(inflater.inflate(R.layout.item_footer, communityRecyclerView, false))
            // A first page shorter than PAGE_SIZE is taken as the whole feed, so the footer starts
            // finished. For example, 12 posts show it finished, while 20 leave it loading.
            setFooterViewFinished(community.posts.orEmpty().size < PAGE_SIZE)
        }
        communityRecyclerView.adapter = adapter
    }

    override fun setMorePosts(data: List<Posts>?) {
        val posts = data.orEmpty()
        adapter?.updateData(posts, false)
        // Any page shorter than PAGE_SIZE, an empty one included, is taken as the last, so the
        // footer is forced to its finished state.
        if (posts.size < PAGE_SIZE) adapter?.forceChangeFooterViewFinished()
    }

    override fun stopRefreshing() {
        // The ?. skips the update when the synthetic view is no longer there, since a presenter
        // answer may arrive after the view is gone.
        communitySwipeView?.isRefreshing = false
    }

    override fun setLoadingIndicator(active: Boolean) {
        communitySwipeView?.isRefreshing = active
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) = Unit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The posting screen and the detail screen share REQUEST_POST, so an OK from either one
        // reloads the whole home.
        if (requestCode == REQUEST_POST && resultCode == Activity.RESULT_OK) presenter.getCommunityData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val REQUEST_POST = 0x2303
    }
}
