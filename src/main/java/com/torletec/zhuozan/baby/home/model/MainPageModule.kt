package com.torletec.zhuozan.baby.home.model

import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * One block of the home page. type picks the way it is shown: banner, class, cardHori, scrollBig,
 * recommend, scrollSmall, horizontal, vertical or video.
 */
data class MainPageModule(
        val type: String,
        val title: String?,
        val subtitle: String?,
        val moreAction: Action?,
        val moduleId: String?,
        val showDivider: Boolean,
        val items: List<MainPageItemModule>)
