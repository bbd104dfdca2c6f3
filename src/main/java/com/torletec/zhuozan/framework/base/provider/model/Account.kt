package com.torletec.zhuozan.framework.base.provider.model

/**
 * The account a login answers with.
 */
data class Account(
        val register: Boolean,
        val uid: String?,
        val phone: String?,
        val name: String?,
        val sex: Int?,
        val birthday: String?,
        val token: String?,
        val headUrl: String?,
        val paid: Boolean?,
        val wx: String?,
        val permissions: List<String>?)
