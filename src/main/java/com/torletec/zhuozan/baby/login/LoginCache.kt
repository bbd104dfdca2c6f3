package com.torletec.zhuozan.baby.login

import android.content.ClipboardManager
import android.content.Context
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * What the user brought along to sign-up: an invitation code copied from a friend's invitation
 * sits on the clipboard. Callers check that it is a code before using it.
 */
object LoginCache {

    fun cachedInvitationCode(): String? {
        val clipboard = CommonHelper.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        return clipboard?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()?.trim()
    }
}
