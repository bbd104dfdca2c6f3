package com.torletec.zhuozan.baby.home.model

import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * One item of a home block. Horizontal (animation) items give their picture as cover and the kind
 * of their count icon as icon, vertical (picture book) items as coverUrl and bottomType; a video
 * item gives videoUrl.
 */
data class MainPageItemModule(
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?,
        val action: Action?,
        val classGaLabel: String?,
        val gaLabel: String?,
        val name: String?,
        val type: String?,
        val viewCount: Int,
        val cover: String?,
        val icon: String?,
        val coverUrl: String?,
        val bottomType: String?,
        val videoUrl: String?)
