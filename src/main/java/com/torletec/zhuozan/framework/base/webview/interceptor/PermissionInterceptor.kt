/*
 * Passes a WebView's geolocation prompts and web permission requests, and their hiding or
 * cancelling, to its implementer, who answers through the given callback or request.
 */
package com.torletec.zhuozan.framework.base.webview.interceptor

import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest

interface PermissionInterceptor {
    fun onGeolocationPermissionsHidePrompt()
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun onPermissionRequest(request: PermissionRequest?)
    fun onPermissionRequestCanceled(request: PermissionRequest?)
}
