package com.torletec.zhuozan.baby.login.activity

/**
 * One way of signing in on the login screen (password or verify code): how the screen looks,
 * when "next" is enabled, and what it does.
 */
interface LoginState {
    fun changeViewState()

    fun checkNextStepState()

    fun onClick()
}
