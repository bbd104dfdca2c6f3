/*
 * Hosts a web shop page and links it to login, sharing, payment and tracking. Creation arguments
 * decide whether the fragment shows the fixed home page or a given URL. When the page becomes
 * visible while needNewPage is true, the presenter is asked to enter the mall, and newPage opens
 * CoinMallActivity with the URL under PAGE_URL. After a login check, the presenter fetches the
 * user's status and sends it back through syncAuthenticationInfo. Logout broadcasts reset the
 * page's user state.
 */
package com.torletec.zhuozan.baby.coinmall

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.backhandler.FragmentHandler
import com.torletec.zhuozan.baby.coinmall.model.AuthInfo
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.share.CommonShareHelper
import com.youzan.basic.YouzanFragment

/**
 * 有赞Da币商城
 */
class CoinMallFragment : YouzanFragment(), FragmentHandler, CoinMallContract.View {

    companion object {
        const val PAGE_URL = "page_url"
        const val NEED_NEW_PAGE = "needNewPage"
    }

    /**
     * setTitle forwards each page title here; while this is null, titles are dropped.
     */
    var titleCallback: ((title: String) -> Unit)? = null

    /**
     * Lazy, so activity!! is only evaluated on the first share and needs the fragment to be
     * attached at that point.
     */
    private val shareHelper: CommonShareHelper by lazy {
        CommonShareHelper(activity!!)
    }

    /**
     * Created along with the fragment, with this fragment as its view, and released in onDestroy.
     */
    private val presenter: CoinMallPresenter = CoinMallPresenter(this)

    override fun getErrorLayoutRes(): Int {
        return R.layout.view_error_layout
    }

    /**
     * 是否需要去复制一个新的全局记录状态的页面来展示
     */
    private var needNewPage: Boolean = true
    private var newPageUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // If these keys are missing, needNewPage stays true, so the fragment shows the fixed
            // home page.
            needNewPage = this.getBoolean(NEED_NEW_PAGE, true)
            newPageUrl = this.getString(PAGE_URL, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //登录/退出登录的事件通知
        DadaEventHelper.observe(this, "user_in_out_login") {
            val isLogOut = it.getBooleanExtra("isLogOut", false)
            if (isLogOut) {
                syncUserLogout()
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun getPageUrl(): String {
        // With needNewPage false, the URL passed in the arguments is loaded; with true, newPageUrl
        // is ignored and the fixed home page is used.
        if (!needNewPage) {
            return newPageUrl
        }
        return "https://h5.youzan.com/wscshop/showcase/homepage?alias=r6FomBpPqN"
    }

    /**
     * 1. 如果需要登录，跳到登录页
     * 2.登录之后，获取用户信息
     */
    override fun handleLogin() {
        LoginChecker().checkLogin(activity!!)
                .subscribe({
                    // true makes the presenter fetch the status, which returns via
                    // syncAuthenticationInfo; false tells the page there is no logged-in user.
                    if (it) {
                        //查询用户状态信息
                        requestAuthenticationInfo()
                    } else {
                        syncAuthenticationInfoNot()
                    }
                })
    }

    private fun requestAuthenticationInfo() {
        presenter.requestAuthenticationInfo()
    }

    override fun syncAuthenticationInfo(authInfo: AuthInfo) {
        syncAuthentication(authInfo.authStatus, authInfo.realName, authInfo.idCardNo)
    }

    override fun syncAuthenticationInfoNot() {
        syncAuthenticationNot()
    }

    override fun shareWebUrl(title: String, link: String, imgUrl: String, desc: String) {

        shareHelper.shareWebUrl(CommonShareHelper.ALL_PLATFORM, title, link, imgUrl, "", desc, " ")
        shareHelper.shareCallback = { isSuccess, code, codeMsg, platformName ->
            if (isSuccess) {
                //分享成功
                ToastHelper.toast(R.string.common_share_success)
            } else if (code != CommonShareHelper.DIMISS_DIALOG
                    && code != CommonShareHelper.WEIBO_PLATFORM
                    && code != CommonShareHelper.CANCEL_CODE) {
                ToastHelper.toast(R.string.common_share_fail)
            }
        }
    }

    /**
     * 支付完成,刷新
     */
    override fun paymentFinish() {
        // Other listeners of this event refresh the user info.
        DadaEventHelper.post("refreash_userinfo")
    }

    override fun onBackPressed(): Boolean {
        return super.pageGoBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }


    override fun needNewPage(): Boolean {
        return needNewPage
    }

    override fun newPage(url: String?) {
        // The URL goes under PAGE_URL, the same key that onCreate reads.
        val intent = Intent(activity, CoinMallActivity::class.java)
        intent.putExtra(PAGE_URL, url)
        startActivity(intent)
    }

    override fun setTitle(title: String) {
        titleCallback?.invoke(title)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This hint can arrive before the fragment is attached, so enterCoinMall only runs once it
        // is added.
        if (isAdded) {
            if (isVisibleToUser && needNewPage) {
                presenter.enterCoinMall()
            }
        }
        // The screen view is sent each time the page becomes visible, even before it is added.
        if (isVisibleToUser) {
            TrackHelper.sendGaScreenView("发现：Da币商城")
        }
    }
}
