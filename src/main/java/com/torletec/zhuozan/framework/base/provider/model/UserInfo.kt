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
        val petNum: Int?,
        val phone: String?,
        val wx: String?,
        val permissions: List<String>?)
