package com.torletec.zhuozan.baby.web

/**
 * What an H5 page asks to share (the nav-bar share button or commonShareNew); type 1 is a web
 * page, 2 an image. category and label name the GA share event.
 */
data class ShareConfig(
        val type: Int?,
        val title: String?,
        val shareUrl: String?,
        val image: String?,
        val thumbnailImageUrl: String?,
        val thumbnailWeibo: String?,
        val description: String?,
        val shareWeibo: String?,
        val category: String?,
        val label: String?)

/**
 * The JS function to call with the share result, and what to hand back to it.
 */
data class ShareJsCallback(val callbackName: String?, val callbackInfo: String?)

/**
 * One tab of the toolbar tab bar an H5 page asks for: its title and the page it opens.
 */
data class JsWebViewTitle(val title: String, val url: String)
