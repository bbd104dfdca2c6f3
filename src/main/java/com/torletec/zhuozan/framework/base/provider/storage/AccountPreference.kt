package com.torletec.zhuozan.framework.base.provider.storage

import android.content.Context
import com.google.gson.Gson
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo

/**
 * The signed-in account, kept as JSON.
 */
class AccountPreference(context: Context) : BasePreference(context) {

    override val name = "DadaBabyAccount"

    private val accountKey = "accountUserInfo"

    val accountUserInfo: AccountUserInfo?
        get() = getString2(accountKey).takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, AccountUserInfo::class.java) }

    fun saveAccount(accountUserInfo: AccountUserInfo) = setString(accountKey, Gson().toJson(accountUserInfo))
}
