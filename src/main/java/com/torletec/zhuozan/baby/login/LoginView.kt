/*
 * Callback that LoginController.loginSuccess invokes with the login type.
 */
package com.torletec.zhuozan.baby.login

interface LoginView {

    fun onLoginSucceed(type: String)
}
