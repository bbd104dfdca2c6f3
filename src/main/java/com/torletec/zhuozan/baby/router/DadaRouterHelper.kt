/*
 * Turns a route URI string into in-app navigation. navigateTo reads the query parameters into
 * name/value pairs and builds an interceptor chain, adding login and phone-binding checks only
 * when their flag parameter is "true". It sets dispatchPath as the chain's final action and starts
 * the chain with proceed. dispatchPath picks the target from the URI path: it can start a default
 * Action through ActionHelper, open an H5 page, decode a JSON Action, or forward to ARouter, where
 * putParam turns the pairs into typed extras.
 */
package com.torletec.zhuozan.baby.router

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.torletec.zhuozan.baby.navigation.navigateToH5
import com.torletec.zhuozan.baby.router.intercept.BaseInterceptor
import com.torletec.zhuozan.baby.router.intercept.BindPhoneInterceptor
import com.torletec.zhuozan.baby.router.intercept.LoginInterceptor
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.torletec.zhuozan.framework.base.provider.model.ActionParams
import com.google.gson.Gson
import java.net.URLDecoder

object DadaRouterHelper {

    /**
     * 统一解析路由 uri 并处理跳转
     */
    fun navigateTo(context: Context, path: String, callback: SimpleNavigationCallback? = null) {
        // A blank path returns before any parsing, and the callback is never invoked.
        if (path.isBlank()) {
            return
        }
        val uri = Uri.parse(path)
        val scheme = uri.scheme
        val host = uri.host
        val uriPath = uri.path
        // The names come in order of first occurrence and getQueryParameter returns the first
        // value, so "?a=1&b=2&a=3" yields [(a,"1"), (b,"2")]; every value from here is a String.
        val params = uri.queryParameterNames
        val pairs: ArrayList<Pair<String, Any?>> = arrayListOf()
        if (!params.isEmpty()) {
            for (paramName in params) {
                pairs.add(paramName to uri.getQueryParameter(paramName))
            }
        }

        //统一处理拦截
        val interceptorChain = BaseInterceptor.InterceptorChain()
        //拦截登录
        if (needLogin(pairs)) {
            // The login interceptor is added before the phone-binding one. The flag pairs stay in
            // the list, so routeToPairs also passes needLogin and needBindPhone on as string
            // extras.
            interceptorChain.addInterceptor(LoginInterceptor())
        }
        //拦截绑定手机号
        if (needBindPhone(pairs)) {
            interceptorChain.addInterceptor(BindPhoneInterceptor())
        }

        //最终跳转处理 dispatchPath
        interceptorChain.setFinalAction {
            // The target is chosen by the path alone, so the same path under any scheme or host
            // reaches the same page.
            dispatchPath(context, host, uriPath, pairs, callback)
        }
        //执行拦截器操作
        interceptorChain.proceed(context)
    }

    /**
     * 检查是否在 路由参数中含有 needBindPhone 且值为 true
     * 是的话返回 true, 否则 false
     */
    private fun needBindPhone(pairs: ArrayList<Pair<String, Any?>>): Boolean {
        for (pair in pairs) {
            // The name is compared ignoring case, but the value must be exactly "true":
            // needBindPhone=TRUE does not add the interceptor.
            if (pair.component1().equals("needbindphone", ignoreCase = true)) {
                if (pair.component2() == "true") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 检查是否在 路由参数中含有 needLogin 且值为 true
     * 是的话返回 true, 否则 false
     */
    private fun needLogin(pairs: ArrayList<Pair<String, Any?>>): Boolean {
        for (pair in pairs) {
            if (pair.component1().equals("needlogin", ignoreCase = true)) {
                if (pair.component2() == "true") {
                    return true
                }
            }
        }
        return false
    }

    private fun dispatchPath(context: Context, host: String?, path: String, pairs: ArrayList<Pair<String, Any?>>, callback: SimpleNavigationCallback?) {
        // A path with no matching branch does nothing, and the callback is not called.
        when (path) {
            "/page/home" -> startActionWithType("home", context)
            "/page/community" -> startActionWithType("nativeCommunity", context)
            "/page/coinShopHome" -> startActionWithType("nativeCommunityCoinMall", context)
            "/page/mine" -> startActionWithType("mine", context)
            "/page/mission" -> startActionWithType("nativeTask", context)
            "/page/webView" -> pairs.firstOrNull { !it.component1().equals("needlogin", ignoreCase = true) && !it.component1().equals("needbindphone", ignoreCase = true) }
                    ?.let { navigateToWeb(context, it.component2().toString()) }
            "/func/showToast" -> ToastHelper.toast(pairs[0].component2().toString())
            "/page/home/IELLessonMap",
            "/page/home/unitMap",
            "/page/home/pearsonMap",
            "/page/mine/userinfo",
            "/page/mine/settings",
            "/page/mine/feedback",
            "/page/community/detail",
            "/page/community/myPost",
            "/page/mine/friendList",
            "/page/home/myCoin" -> routeToPairs(context, path, pairs, callback)
            "/page/home/secList" -> {
                // The first parameter's value, already decoded once by Uri, is URL-decoded again
                // and then parsed by Gson into an Action.
                val action = Gson().fromJson(URLDecoder.decode(pairs[0].component2().toString(), "UTF-8"), Action::class.java)
                startActionWithAction(action, context)
            }
        }
    }

    /**
     * 跳转到web页面
     */
    fun navigateToWeb(context: Context, url: String) {
        // Any other kind of context is ignored without error.
        if (context is AppCompatActivity) {
            context.navigateToH5(url)
        }
    }

    /**
     * 跳转到app内的路由页面
     * 单参数接口， 提供给不方便传递多参数的时候使用
     */
    fun routeToPair(context: Context?, targetPath: String, pair: Pair<String, Any?> = "" to null, callback: SimpleNavigationCallback? = null) {
        // The default pair "" to null is dropped by putParam because its value is null, so
        // routeToPair(ctx, path) navigates with no extras.
        routeToPairs(context, targetPath, arrayListOf(pair), callback)
    }

    /**
     * 跳转到app内的路由页面
     * 多参数接口
     */
    fun routeToPairs(context: Context?, targetPath: String, pairs: ArrayList<Pair<String, Any?>> = arrayListOf(), callback: SimpleNavigationCallback? = null) {
        // A null context skips navigation entirely, and the callback is not invoked.
        context?.let {
            val postcard = ARouter.getInstance().build(targetPath)
            if (!pairs.isEmpty()) {
                for (pair in pairs) {
                    putParam(postcard, pair)
                }
            }
            postcard.navigation(context, callback)
        }
    }

    private fun putParam(postcard: Postcard, pair: Pair<String, Any?>) {
        val key = pair.component1()
        val value = pair.component2()
        // Types are checked in this order and the first match wins. Values of any other type, such
        // as Double, add no extra.
        if (value == null) return
        if (value is Int) {
            postcard.withInt(key, value)
            return
        }
        if (value is String) {
            postcard.withString(key, value)
            return
        }
        if (value is Float) {
            postcard.withFloat(key, value)
            return
        }
        if (value is Long) {
            postcard.withLong(key, value)
            return
        }
        if (value is Boolean) {
            postcard.withBoolean(key, value)
            return
        }
        if (value is Parcelable) {
            postcard.withParcelable(key, value)
            return
        }
    }

    private fun startActionWithType(type: String, context: Context) {
        startActionWithAction(getDefaultAction(type), context)
    }

    private fun startActionWithAction(action: Action, context: Context) {
        val uiContext = context
        if (uiContext is AppCompatActivity) {
            // Unlike navigateToWeb, the tab-page routes throw when the context is not an
            // AppCompatActivity.
            ActionHelper().setAction(action).start(uiContext) ?: throw IllegalArgumentException("the context must be AppCompatActivity!")
        } else {
            throw IllegalArgumentException("the context must be AppCompatActivity!")
        }
    }

    private fun getDefaultActionParams(): ActionParams {
        // There is one null for each of the eleven ActionParams constructor arguments.
        return ActionParams(null, null, null, null, null, null, null, null, null, null, null)
    }

    private fun getDefaultAction(type: String): Action {
        // Default actions differ only in type; every other field is null, and params is empty.
        return Action(
                type = type,
                title = null,
                targetUrl = null,
                api = null,
                path = null,
                moduleName = null,
                params = getDefaultActionParams()
        )

    }

}
