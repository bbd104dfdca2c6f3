package com.torletec.zhuozan.baby.community.model

import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * The community home: banners and recommended topics over the first page of posts; offset is
 * where the next page starts.
 */
data class Community(
        val offset: Int,
        val bannerList: List<CommunityBanner>?,
        val recommendList: List<Recommend>?,
        var posts: List<Posts>?)

data class CommunityBanner(val imageUrl: String?, val action: Action?)

/**
 * A recommended post: its title, its colour (hex without '#') and the post it opens.
 */
data class Recommend(val title: String?, val color: String?, val postId: String?)

/**
 * A post in a list: author, title, time, reply count and up to three thumbnails.
 */
data class Posts(
        val postId: String,
        val imageUrl: String?,
        val nickName: String?,
        val title: String?,
        val time: String?,
        var replyNum: Int,
        val formData: List<String>?)

/**
 * A page of posts and where the next one starts.
 */
data class CommunityPosts(val offset: Int, val posts: List<Posts>?)
