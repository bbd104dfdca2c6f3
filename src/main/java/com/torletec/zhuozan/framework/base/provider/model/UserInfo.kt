package com.torletec.zhuozan.framework.base.provider.model

/**
 * The baby's profile.
 */
data class UserInfo(
        val name: String,
        val gender: Int,
        val birthday: String,
        val headUrl: String,
        val coinNum: Int?,
        val petNum: Int? = null,
        val phone: String? = null,
        val wx: String? = null,
        val permissions: List<String>?)
