/*
 * Defines the contract between the community screen and its presenter. The presenter loads cached
 * and remote community data and further pages of posts, and pushes them to View2 along with
 * changes to the refresh state.
 */
package com.torletec.zhuozan.baby.community

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.community.model.Community
import com.torletec.zhuozan.baby.community.model.Posts

class CommunityContract {

    interface View2 : BaseView {
        fun setMorePosts(data: List<Posts>?)
        fun setCommunityData(community: Community?)
        fun stopRefreshing()
        /**
         * Only delegates to the BaseView default, so implementers get that behaviour unless they
         * override it again.
         */
        override fun onTokenInvalid() {
            super.onTokenInvalid()
        }
    }

    interface Presenter : BasePresenter {
        fun getCommunityData()
        fun loadMorePosts()
        fun loadLocalData()
    }

}
