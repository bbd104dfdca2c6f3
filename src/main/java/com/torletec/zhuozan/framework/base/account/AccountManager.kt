/*
 * Contract for account stores keyed on an AccountUserInfo subtype, which must be able to wipe
 * saved account data.
 */
package com.torletec.zhuozan.framework.base.account

import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo

interface AccountManager<T : AccountUserInfo> {

    fun clearAccountInfo()
}
