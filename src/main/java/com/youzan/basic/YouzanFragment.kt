/*
 * Hosts a web page in a YouzanBrowser with pull-to-refresh, a progress bar and an error view that
 * is inflated only when needed. Subclasses supply the page URL, the error layout and the reactions
 * to login, share and payment events. onViewCreated wires the views first and then subscribes the
 * browser handlers, so both run only after the layout from onCreateView exists. The
 * StateInterceptor callbacks drive shared state: onPageStarted clears loadError, and the error
 * callbacks set it and show the error view. The handler subscribed as e re-enables refresh and
 * reveals the browser only while loadError is false, and onDestroyView detaches the clients before
 * destroying the browser.
 */
package com.youzan.basic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebView
import android.widget.FrameLayout
import com.youzan.androidsdk.g
import com.youzan.androidsdk.b.a_2
import com.youzan.androidsdk.b.b_2
import com.youzan.androidsdk.b.c_2
import com.youzan.androidsdk.b.d
import com.youzan.androidsdk.b.e
import com.youzan.androidsdk.basic.YouzanBrowser
import com.youzan.basic.widget.YouzanChromeClient
import com.youzan.basic.widget.YouzanProgressBar
import com.youzan.basic.widget.YouzanWebClient

/**
 * Every view lookup goes through view!!, so any method here throws if it is called before
 * onViewCreated or after onDestroyView.
 */
abstract class YouzanFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, StateInterceptor {

    abstract fun getErrorLayoutRes(): Int
    abstract fun getPageUrl(): String

    abstract fun paymentFinish()
    abstract fun handleLogin()
    abstract fun shareWebUrl(title: String, link: String, imgUrl: String, desc: String)

    /**
     * Set by showErrorView and cleared by onPageStarted; it stops the load-finished handler from
     * bringing the browser back over the error view.
     */
    private var loadError = false
    /**
     * Created on first use by onProgressChanged, which needs it to post the delayed hide of the
     * progress bar on the main thread.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    private lateinit var progressBar: YouzanProgressBar
    /**
     * Stays null until the first error, then holds the view inflated from the stub for reuse.
     */
    private var errorView: View? = null
    /**
     * Kept so that onDestroyView can call onDestroy on the same client it attached.
     */
    private var webClient: YouzanWebClient? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view?.findViewById<YouzanBrowser>(R.id.browser)?.destroy()
        return inflater.inflate(R.layout.fragment_youzan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupYouzan()
    }

    private fun setupViews() {
        // Refresh stays disabled here and is enabled only by the load-finished handler in
        // setupYouzan.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener(this@YouzanFragment)
            setColorSchemeColors(
                ContextCompat.getColor(context!!, R.color.colorPrimary),
                ContextCompat.getColor(context!!, R.color.dada_red)
            )
            //页面加载完成后才开启下拉刷新
            isEnabled = false
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
            // Returning true while the browser is scrolled down means a pull starts a refresh only
            // when scrollY is 0.
            setOnChildScrollUpCallback { _, _ ->
                val browser = view!!.findViewById<YouzanBrowser>(R.id.browser)
                return@setOnChildScrollUpCallback browser.scrollY > 0
            }
        }
        progressBar = YouzanProgressBar(context!!).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            visibility = View.GONE
        }
        // addView appends the bar after the frame's existing children, so it is drawn on top of
        // them.
        view!!.findViewById<FrameLayout>(R.id.parent).addView(progressBar)

        view!!.findViewById<YouzanBrowser>(R.id.browser).apply {
            loadUrl(getPageUrl())
            // Passing this fragment to both clients routes their load events to the
            // StateInterceptor overrides below.
            webClient = YouzanWebClient(this@YouzanFragment)
            setWebViewClient(webClient)
            setWebChromeClient(YouzanChromeClient(this@YouzanFragment))
        }
    }

    private fun setupYouzan() {
        view!!.findViewById<YouzanBrowser>(R.id.browser).apply {
            subscribe(object : a_2() {
                override fun a(context: Context, needLogin: Boolean) {
                    // Only a true needLogin reaches handleLogin; false is ignored.
                    if (needLogin) handleLogin()
                }
            })
            subscribe(object : e() {
                override fun a(context: Context) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.run {
                        isRefreshing = false
                    }
                    view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.run {
                        isEnabled = true
                    }
                    setTitle(view!!.findViewById<YouzanBrowser>(R.id.browser)?.title ?: "")
                    // After an error, loadError keeps the browser hidden and the error view
                    // showing, even though loading has finished.
                    if (!loadError) {
                        view!!.findViewById<YouzanBrowser>(R.id.browser)?.run {
                            visibility = View.VISIBLE
                        }
                        // With GONE, visibilityView only hides the error view and leaves the
                        // browser argument untouched.
                        visibilityView(View.GONE, view!!.findViewById<YouzanBrowser>(R.id.browser))
                    }
                }
            })
            subscribe(object : d() {
                override fun a(context: Context, data: com.youzan.androidsdk.c.a.a_2) {
                    shareWebUrl(data.title, data.link, data.imgUrl, data.desc)
                }
            })
            subscribe(object : b_2() {
                override fun a(context: Context?, intent: Intent?, requestCode: Int) {
                    // The result comes back through onActivityResult, which hands it to
                    // receiveFile.
                    this@YouzanFragment.startActivityForResult(intent, requestCode)
                }
            })
            subscribe(object : c_2() {
                override fun a(context: Context, data: com.youzan.androidsdk.c.b.a_2) {
                    paymentFinish()
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        view!!.findViewById<YouzanBrowser>(R.id.browser)
            .receiveFile(requestCode, data)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Worked example: 5 shows the bar at 10, 50 sets it to 50, and 100 sets 100 and hides the
        // bar 200 ms later. Values below 10 are raised to 10, so a visible bar is never empty.
        if (newProgress >= 100) {
            progressBar.progress = 100
            mainHandler.postDelayed({ progressBar.visibility = View.GONE }, 200L)
        } else {
            if (progressBar.visibility == View.GONE) progressBar.visibility = View.VISIBLE
        }
        if (newProgress < 10) {
            progressBar.progress = 10
            return
        }
        progressBar.progress = newProgress
    }

    override fun onPageStarted(view: WebView?, url: String?) {
        // Cleared on each new load, so a successful reload after an error can show the browser
        // again.
        loadError = false
    }

    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) {
        showErrorView(view, View.VISIBLE)
    }

    override fun onTimeoutError(view: WebView?, url: String?) {
        showErrorView(view, View.VISIBLE)
    }

    /**
     * Stops any refresh spinner and inflates the subclass's error layout the first time. A tap on
     * that layout retries through onRefresh.
     */
    private fun showErrorView(view: WebView?, visibility: Int) {
        loadError = true
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.run {
            isRefreshing = false
        }
        // The stub's layout resource must be set before inflate. Caching the result means the stub
        // is inflated only once.
        if (errorView == null) {
            this.view!!.findViewById<ViewStub>(R.id.errorViewStub)?.run {
                setLayoutResource(getErrorLayoutRes())
            }
            errorView = this.view!!.findViewById<ViewStub>(R.id.errorViewStub)?.inflate()
            errorView?.setOnClickListener { onRefresh() }
        }
        visibilityView(visibility, view)
    }

    /**
     * VISIBLE together with a non-null browser hides that browser and shows the error view. Any
     * other value only sets the error view's visibility.
     */
    private fun visibilityView(visibility: Int, view: WebView?) {
        if (visibility == View.VISIBLE && view != null) {
            view.visibility = View.GONE
        }
        errorView?.visibility = visibility
    }

    /**
     * Builds a g from the token and cookie pair, passes it with the context to
     * com.youzan.androidsdk.e.a, then hands the same object to the browser's sync.
     */
    fun syncAuthentication(accessToken: String, cookieKey: String, cookieValue: String) {
        val startConfig = g().apply {
            a(accessToken)
            b(cookieKey)
            c(cookieValue)
        }
        com.youzan.androidsdk.e.a(context!!, startConfig)
        view!!.findViewById<YouzanBrowser>(R.id.browser).sync(startConfig)
    }

    fun syncAuthenticationNot() {
        // A false result from syncNot finishes the hosting activity, if there is one.
        if (!view!!.findViewById<YouzanBrowser>(R.id.browser).syncNot()) {
            activity?.run {
                finish()
            }
        }
    }

    fun syncUserLogout() {
        com.youzan.androidsdk.e.a(context!!)
    }

    /**
     * 页面回退
     * @return 如果能回退走一步true 否则false
     */
    fun pageGoBack(): Boolean {
        return view!!.findViewById<YouzanBrowser>(R.id.browser).pageGoBack()
    }

    /**
     * Also serves as the error view's click action, so tapping the error view reloads the page.
     */
    override fun onRefresh() {
        view!!.findViewById<YouzanBrowser>(R.id.browser).reload()
    }

    override fun onDestroyView() {
        // The clients are detached before the browser is destroyed. The catch lets super.onDestroyView
        // still run if teardown throws an Exception.
        try {
            webClient?.onDestroy()
            webClient = null
            view!!.findViewById<YouzanBrowser>(R.id.browser)?.setWebChromeClient(null)
            view!!.findViewById<YouzanBrowser>(R.id.browser)?.setWebViewClient(null)
            (view!!.findViewById<YouzanBrowser>(R.id.browser)?.parent as? ViewGroup)?.removeAllViews()
            view!!.findViewById<YouzanBrowser>(R.id.browser)?.destroy()
            view!!.findViewById<YouzanBrowser>(R.id.browser)?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

}
