/*
 * Pairs a presenter that loads the first or next page of the user's posts with a view that shows
 * them and ends its refresh state.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.model.Posts

interface MyPostsContract {

    interface Presenter : BasePresenter {

        fun getMyPostsData()

        fun loadMorePosts()
    }

    interface View : BaseView {

        /**
         * 刷新社区信息
         */
        fun setCommunityData(community: CommunityPosts?)

        /**
         * Receives only the posts list of a later page, which can be null.
         */
        fun setMorePosts(data: List<Posts>?)

        fun stopRefreshing()

        override fun onTokenInvalid() {
            super.onTokenInvalid()
        }
    }
}
