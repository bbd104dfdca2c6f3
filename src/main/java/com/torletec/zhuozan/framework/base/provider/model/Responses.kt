package com.torletec.zhuozan.framework.base.provider.model

data class AccountToken(val token: String?)

data class UploadUrl(val url: String)

data class Urls(val protocol: String?)

data class AboutUs(val slogan: String?, val nameList: List<String>?)

data class Screen(val imageUrl: String?, val link: String?)

data class ServerTimestamp(val timestamp: Long)
