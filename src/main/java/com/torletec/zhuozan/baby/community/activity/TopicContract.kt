/*
 * Defines the presenter and view pair for a category's post list: the presenter loads a first page
 * or the next page by tag, and the view receives them.
 */
package com.torletec.zhuozan.baby.community.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.community.model.CommunityPosts

interface TopicContract {
    interface Presenter : BasePresenter{
        fun getTopicPostList(tag : String)

        fun loadMorePosts(tag: String)
    }

    interface View : BaseView {
        fun setTopicPostData(posts: CommunityPosts)

        fun setMorePosts(posts: CommunityPosts)

        fun stopRefreshing()
    }

}
