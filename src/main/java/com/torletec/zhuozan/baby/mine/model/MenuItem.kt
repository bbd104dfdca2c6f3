package com.torletec.zhuozan.baby.mine.model

/**
 * One row of the "my" menu: its icon url, title, optional subtitle and the route it opens.
 */
data class MenuItem(
        val titleImage: String,
        val formContent: String,
        val subtitle: String?,
        val path: String)
