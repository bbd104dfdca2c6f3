package com.torletec.zhuozan.baby

import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager

/**
 * What every screen of an MVP contract can be told by its presenter.
 */
interface BaseView {

    fun setLoadingIndicator(active: Boolean) {}

    fun showErrorMessage(message: String)

    fun showErrorMessageDialog(error: ApiResponseError)

    /**
     * The server no longer accepts the session: by default the user signs in again.
     */
    fun onTokenInvalid() = RemoteAuthManager.onTokenExpired()

    fun showEmpty() {}
}
