/*
 * WebView subclass that applies a fixed settings profile, installs an intercepting WebViewClient
 * and a chrome client, and routes interceptors, JavaScript bridges, media delegate and timeout
 * values into those two clients. The context is wrapped in MutableContextWrapper, so its base
 * context can be swapped through setBaseContext. Scroll changes go to an optional listener, and
 * destroy also cancels the client's timeout.
 */
package com.torletec.zhuozan.framework.base.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.webview.interceptor.ScrollChangedInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.UrlLoadInterceptor
import com.torletec.zhuozan.framework.base.webview.client.DadaWebChromeClient
import com.torletec.zhuozan.framework.base.webview.client.InterceptingWebViewClient

@SuppressLint("SetJavaScriptEnabled")
class DadaWebview @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : WebView(MutableContextWrapper(context), attributeSet) {

    var scrollChangedInterceptor: ScrollChangedInterceptor? = null
    /**
     * Keeps the registered bridge objects keyed by the name they are exposed under in JavaScript;
     * a repeated name overwrites the earlier entry.
     */
    private val jsBridges: HashMap<String, Any> = HashMap()

    private val webViewClient: InterceptingWebViewClient
            = InterceptingWebViewClient()

    private val webChromeClient: DadaWebChromeClient = DadaWebChromeClient()

    init {
        with(settings) {
            javaScriptEnabled = true
            pluginState = WebSettings.PluginState.ON
            useWideViewPort = true
            allowContentAccess = true

            loadWithOverviewMode = true

            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true

            cacheMode = WebSettings.LOAD_DEFAULT
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = false
            // Network images stay unloaded until this flag is cleared on the settings.
            blockNetworkImage = true
            textZoom = 100
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content debugging is a process-wide switch, turned on only when the app is built
            // debuggable and the API level is 19 or higher.
            if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }

        // Forces software rendering for this view instead of a hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setFocusable(true)
        setFocusableInTouchMode(true)
        setWebViewClient(webViewClient)
        setWebChromeClient(webChromeClient)
    }

    fun setMediaDelegate(delegate: MediaDelegate) {
        webChromeClient.mediaDelegate = delegate
    }

    fun setUserAgentString(userAgentString: String) {
        settings.userAgentString = userAgentString
    }

    /**
     * The client holds a single URL interceptor, so each call replaces the previous one rather
     * than adding to it.
     */
    fun addRequestInterceptor(interceptor: UrlLoadInterceptor) {
        webViewClient.urlInterceptor = interceptor
    }

    /**
     * The same interceptor is given to both clients, so it hears page events from the
     * WebViewClient and from the chrome client.
     */
    fun addUrlInterceptor(interceptor: StateInterceptor) {
        webViewClient.pageObservers.add(interceptor)
        webChromeClient.stateInterceptors.add(interceptor)
    }

    fun addJsBridges(jsBridges: HashMap<String, Any>) {
        this.jsBridges.putAll(jsBridges)
        // Iterates the argument, not the merged map, so only the bridges passed in this call are
        // exposed to JavaScript.
        jsBridges.forEach{
            addJavascriptInterface(it.value, it.key)
        }
    }

    fun setCustomTimeoutTime(time: Long) {
        webViewClient.timeout = time
    }

    fun setCustomTimeoutProgress(progress: Int) {
        webViewClient.timeoutProgress = progress
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs after the default scroll handling; when no interceptor is set, nothing else
        // happens.
        scrollChangedInterceptor?.onScrollChanged(this, l, t, oldl, oldt)
    }

    override fun destroy() {
        super.destroy()
        webViewClient.cancelTimeout()
    }
}
