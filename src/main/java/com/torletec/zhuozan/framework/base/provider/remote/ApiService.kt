/*
 * Wraps the app's HTTP endpoints as RxJava Observables. A private Retrofit interface declares each
 * path, HTTP method and encoding, and the public functions of ApiService turn plain arguments into
 * form maps, query values or multipart parts before delegating. Every public function here
 * delegates to accountApiImpl, so every request passes through its four interceptors. Both
 * Retrofit instances are built when the object is first touched, because Kotlin initialises an
 * object's properties on first access. Nothing is sent until the returned Observable is
 * subscribed, and failures arrive through onError rather than being thrown from these functions.
 */
package com.torletec.zhuozan.framework.base.provider.remote

import android.support.v4.util.ArrayMap
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.AboutUs
import com.torletec.zhuozan.framework.base.provider.model.Account
import com.torletec.zhuozan.framework.base.provider.model.AccountToken
import com.torletec.zhuozan.framework.base.provider.model.ActionDialog
import com.torletec.zhuozan.framework.base.provider.model.ActionPage
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.model.Screen
import com.torletec.zhuozan.framework.base.provider.model.ServerTimestamp
import com.torletec.zhuozan.framework.base.provider.model.UploadUrl
import com.torletec.zhuozan.framework.base.provider.model.Urls
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.HeaderInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.LogInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.ResponseErrorInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.TokenInterceptor
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * APP 服务接口
 */
object ApiService {

    /**
     * 所有请求API 的接口
     */
    private interface Api {
        /**
         * 获取我的个人信息
         */
        @GET("appapi/user/userinfo")
        fun getMyUserInfo(): Observable<Result<UserInfo>>


        /**
         * 微信登录信息
         */
        @FormUrlEncoded
        @POST("appapi/user/login/wx")
        fun loginWithWeChat(@FieldMap map: Map<String, String>): Observable<Result<Account?>>


        /**
         * 密码登录请求
         */
        @FormUrlEncoded
        @POST("appapi/user/login/password")
        fun loginWithPassword(@FieldMap map: Map<String, String>): Observable<Result<Account?>>


        /**
         * 验证码登录请求
         */
        @FormUrlEncoded
        @POST("appapi/user/login/verification")
        fun loginWithVerificationCode(@FieldMap map: Map<String, String>): Observable<Result<Account?>>


        /**
         * 获取登录验证码
         */
        @FormUrlEncoded
        @POST("appapi/user/login/code")
        fun requestLoginVerificationCode(@FieldMap map: Map<String, String>): Observable<Result<Any>>


        /**
         * 修改用户信息
         */
        @FormUrlEncoded
        @POST("appapi/user/userinfo")
        fun changeUserInfo(@FieldMap map: Map<String, String?>): Observable<Result<Any?>>

        /**
         * 图片上传 API
         *
         * @param params 除文件外的参数列表
         * @param file 上传的文件
         */
        @Multipart
        @POST("appapi/user/headurl/upload")
        fun uploadAvatar(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): Observable<Result<UploadUrl>>

        /**
         * 获取修改密码验证码
         */
        @GET("appapi/user/verifyphone/code")
        fun requestCheckPwdVerificationCode(): Observable<Result<Any?>>


        /**
         * 验证密码验证码
         */
        @FormUrlEncoded
        @POST("appapi/user/verifyphone/verify")
        fun verifyCheckPwdVerificationCode(@FieldMap map: Map<String, String?>): Observable<Result<Any?>>

        /**
         * 修改密码
         */
        @FormUrlEncoded
        @POST("appapi/user/password")
        fun changePassword(@FieldMap map: Map<String, String?>): Observable<Result<AccountToken?>>

        /**
         * 注销
         */
        @GET("appapi/user/logout")
        fun logout(): Observable<Result<Any?>>


        /**
         * 获取 web view 地址
         */
        @GET("appapi/h5/url")
        fun getUrls(@Query("token") token: String): Observable<Result<Urls>>

        /**
         * 上传设备信息
         */
        @FormUrlEncoded
        @POST("appapi/app/device")
        fun uploadDeviceInfo(@FieldMap map: Map<String, String?>): Observable<Result<Any?>>

        /**
         * 用户与设备绑定到推送服务中心
         */
        @FormUrlEncoded
        @POST("appapi/app/bind/user")
        fun pushBindUser(@FieldMap map: Map<String, String?>): Observable<Result<Any?>>


        /**
         * 处理跳转内容
         */
        @GET
        fun requestUrl(@Url url: String): Observable<Result<ActionPage?>>

        /**
         * 处理有动作跳转内容
         */
        @GET
        fun requestClassAction(@Url url: String): Observable<Result<ActionDialog>>

        /**
         * 处理跳转内容，但是不统一返回
         */
        @GET
        fun requestUrlForPush(@Url url: String): Observable<Result<Any?>>

        /**
         * 获取服务器时间戳
         */
        @GET("appapi/server/timestamp")
        fun requestServerTimestamp(): Observable<Result<ServerTimestamp>>


        /**
         * 关于我们
         */
        @GET("/appapi/aboutUs/getNameList")
        fun aboutUs(@Query("version") version: String): Observable<Result<AboutUs?>>

        /**
         * 获取开屏页
         */
        @GET("/appapi/app/screenv2")
        fun getScreen(@Query("screenHeight") screenHeight: Int, @Query("screenWidth") screenWidth: Int): Observable<Result<Screen?>>


        /**
         * 授权绑定微信
         */
        @FormUrlEncoded
        @POST("appapi/user/bind/wx")
        fun bindWeChat(@FieldMap map: Map<String, String>): Observable<Result<Account?>>

        /**
         * 绑定手机号
         */
        @FormUrlEncoded
        @POST("appapi/user/bind/phone")
        fun bindPhone(@FieldMap map: Map<String, String>): Observable<Result<Account?>>

        /**
         * 验证手机号是否存在
         */
        @POST("appapi/user/verify/phone")
        fun validatePhone(@Query("phone") phone: String): Observable<Result<Any?>>


        /**
         * 通知服务器所选择的教材信息
         */
        @FormUrlEncoded
        @POST("appapi/course/getTextbook")
        fun requestPickAction(@FieldMap filedMap: Map<String, String?>): Observable<Result<Any?>>

    }

    /**
     * OkHttp runs application interceptors in the order they are added. On the way out
     * HeaderInterceptor sees the request first and ResponseErrorInterceptor last, and on the way
     * back the response passes through them in reverse. Reordering these lines changes what each
     * one sees, for example what LogInterceptor can record of changes made by HeaderInterceptor.
     */
    private val accountApiImpl: Api = RetrofitFactory.createService(Api::class.java, baseUrl = AppConstant.API_DOMAIN, builder = { okBuilder ->
        okBuilder
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(LogInterceptor())
                .addInterceptor(TokenInterceptor())
                .addInterceptor(ResponseErrorInterceptor())
    })

    private val normalApiImpl: Api = RetrofitFactory.createService(Api::class.java, AppConstant.API_DOMAIN, builder = { okBuilder ->
        okBuilder
                .addInterceptor(LogInterceptor())
                .addInterceptor(ResponseErrorInterceptor())
    })


    /**
     * 微信登录信息
     */
    fun loginWithWeChat(code: String, pushDeviceId: String): Observable<Result<Account?>> {
        // mutableMapOf returns a LinkedHashMap, so Retrofit writes the form fields in insertion
        // order, here code and then pushDeviceId.
        val map: MutableMap<String, String> = mutableMapOf(
                "code" to code,
                "pushDeviceId" to pushDeviceId
        )
        // The Account inside the Result is typed nullable, so callers have to handle a Result
        // whose data is null.
        return accountApiImpl.loginWithWeChat(map)
    }

    /**
     * 密码登录请求
     */
    fun loginWithPassword(phone: String, password: String, pushDeviceId: String): Observable<Result<Account?>> {
        // All three login forms carry pushDeviceId; here it sits between phone and password in the
        // posted body.
        val map: MutableMap<String, String> = mutableMapOf(
                "phone" to phone,
                "pushDeviceId" to pushDeviceId,
                "password" to password
        )
        return accountApiImpl.loginWithPassword(map)
    }


    /**
     * 验证码登录请求
     */
    fun loginWithVerificationCode(phone: String, code: String, pushDeviceId: String): Observable<Result<Account?>> {
        // Same shape as the password login, with the verification code replacing the password
        // under the key code.
        val map: MutableMap<String, String> = mutableMapOf(
                "phone" to phone,
                "pushDeviceId" to pushDeviceId,
                "code" to code
        )
        return accountApiImpl.loginWithVerificationCode(map)
    }


    /**
     * 获取登录验证码
     */
    fun requestVerificationCode(phone: String): Observable<Result<Any>> {
        // Only the phone number is posted. The data type is non-null Any, unlike the other untyped
        // calls, which use Any?.
        val map: MutableMap<String, String> = mutableMapOf("phone" to phone)
        return accountApiImpl.requestLoginVerificationCode(map)
    }


    /**
     * 获取我的个人信息
     */
    fun getMyUserInfo(): Observable<Result<UserInfo>> {
        // Takes no parameters of its own, so the request carries only what the accountApiImpl
        // interceptors add.
        return accountApiImpl.getMyUserInfo()
    }


    /**
     * 修改用户信息
     */
    fun changeUserInfo(headUrl: String? = "", sex: String?, name: String?, birthday: String?): Observable<Result<Any?>> {
        // Retrofit rejects a null value inside a FieldMap, so each null is replaced with an empty
        // string before sending. For example, changeUserInfo(sex = "1", name = null, birthday =
        // null) leaves headUrl at its default "" and posts headUrl="", sex="1", name="",
        // birthday="". An empty value is sent rather than the field being left out.
        val map = mutableMapOf("headUrl" to (headUrl ?: ""), "sex" to (sex ?: ""), "name" to (name ?: ""), "birthday" to (birthday ?: ""))
        return accountApiImpl.changeUserInfo(map)
    }


    /**
     * 获取修改密码验证码
     */
    fun requestCheckPwdVerificationCode(): Observable<Result<Any?>> {
        // Takes no arguments; like getMyUserInfo, it relies only on what the interceptors attach.
        return accountApiImpl.requestCheckPwdVerificationCode()
    }


    /**
     * 验证密码验证码
     */
    fun verifyCheckPwdVerificationCode(code: String): Observable<Result<Any?>> {
        // The code goes under the key code, the same key that changePassword and bindPhone use for
        // their verification codes.
        val map = mutableMapOf("code" to code)
        return accountApiImpl.verifyCheckPwdVerificationCode(map)
    }

    /**
     * 修改密码
     */
    fun changePassword(password: String, uuid: String, verificationCode: String): Observable<Result<AccountToken?>> {
        // Posts three fields: password, uuid and code. Unlike the other account calls, the reply
        // is parsed as AccountToken.
        val map = mutableMapOf("password" to password, "uuid" to uuid, "code" to verificationCode)
        return accountApiImpl.changePassword(map)
    }


    /**
     * 注销
     */
    fun logout(): Observable<Result<Any?>> {
        // A plain GET that touches no local state, so anything stored on the device is left for
        // the caller to clear.
        return accountApiImpl.logout()
    }

    /**
     * 获取 webview 地址
     */
    fun getUrls(token: String): Observable<Result<Urls>> {
        // The token is sent explicitly as a URL-encoded query parameter, so getUrls("abc")
        // requests appapi/h5/url?token=abc relative to AppConstant.API_DOMAIN.
        return accountApiImpl.getUrls(token)
    }


    /**
     * 上传用户照片
     * @param path 照片文件路径
     */
    fun uploadAvatar(path: String): Observable<Result<UploadUrl>> {
        val mImageMap: MutableMap<String, RequestBody> = ArrayMap<String, RequestBody>()
        // File(path) does not check the path. OkHttp opens the file only when the body is written,
        // so a missing or unreadable file shows up as an error from the returned Observable, not
        // as an exception here.
        val file = File(path)
        // 上传到服务器的目录，按日期区分
        val dir = "userlogo/" + SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // The prefix part sends a folder string made of userlogo/ followed by the current date as
        // yyyyMMdd. The date comes from the device clock in the default time zone, so the value
        // changes at local midnight.
        mImageMap["prefix"] = RequestBody.create(MediaType.parse("multipart/form-data"), dir)
        // The whole file becomes the body with the generic multipart/form-data type rather than an
        // image type such as image/jpeg.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The part is named file and keeps the local file's name, so whatever name the path ends
        // in is what the multipart header carries.
        val filePart = MultipartBody.Part.createFormData("file", file.name, fileBody)

        return accountApiImpl.uploadAvatar(mImageMap, filePart)
    }


    /**
     * 上传设备信息
     *
     * @param deviceId      设备id
     * @param deviceMsgId   推送设备id
     * @param os            系统
     * @param osVersion     系统版本
     * @param brand         品牌
     * @param model         型号
     * @param version       应用版本号
     * @param channelId     渠道号
     * @param state         在线状态
     * @param pushChannel   推送渠道
     */
    fun uploadDeviceInfo(
            deviceId: String,
            deviceMsgId: String,
            os: String,
            osVersion: String,
            brand: String,
            model: String,
            version: String,
            channelId: String,
            state: String,
            pushChannel: String): Observable<Result<Any?>> {

        // deviceMsgId is posted under pushDeviceId, the key the login calls use, while deviceId is
        // a separate field. All ten values are non-null Strings, so this FieldMap never holds a
        // null.
        val map = mutableMapOf(
                "deviceId" to deviceId,
                "pushDeviceId" to deviceMsgId,
                "os" to os,
                "osVersion" to osVersion,
                "brand" to brand,
                "model" to model,
                "version" to version,
                "channelId" to channelId,
                "state" to state,
                "pushChannel" to pushChannel)
        return accountApiImpl.uploadDeviceInfo(map)
    }

    /**
     * 用户和设备关联
     *
     * @param deviceId      设备id
     * @param deviceMsgId   推送设备id
     * @param os            系统
     * @param osVersion     系统版本
     * @param brand         品牌
     * @param model         型号
     * @param version       应用版本号
     * @param channelId     渠道号
     * @param state         在线状态
     * @param pushChannel   推送渠道
     */
    fun pushBindUser(
            deviceId: String,
            deviceMsgId: String,
            os: String,
            osVersion: String,
            brand: String,
            model: String,
            version: String,
            channelId: String,
            state: String,
            pushChannel: String): Observable<Result<Any?>> {
        // Builds exactly the same ten fields as uploadDeviceInfo; the two calls differ only in the
        // endpoint they post to.
        val map = mutableMapOf(
                "deviceId" to deviceId,
                "pushDeviceId" to deviceMsgId,
                "os" to os,
                "osVersion" to osVersion,
                "brand" to brand,
                "model" to model,
                "version" to version,
                "channelId" to channelId,
                "state" to state,
                "pushChannel" to pushChannel)

        return accountApiImpl.pushBindUser(map)
    }


    /**
     * 处理跳转内容
     */
    fun requestUrl(url: String): Observable<Result<ActionPage?>> {
        // @Url lets the caller supply the address. An absolute URL replaces the base URL, while a
        // relative one is resolved against AppConstant.API_DOMAIN. Either way the accountApiImpl
        // interceptors still run.
        return accountApiImpl.requestUrl(url)
    }

    /**
     * 处理有动作跳转内容
     */
    fun requestClassAction(url: String): Observable<Result<ActionDialog>> {
        // Same URL handling as requestUrl; only the reply type differs, parsed here as a non-null
        // ActionDialog.
        return accountApiImpl.requestClassAction(url)
    }

    /**
     * 处理跳转内容，但是不统一返回
     */
    fun requestUrlForPush(url: String): Observable<Result<Any?>> {
        // The data is left as Any?, so no fixed model is imposed on the reply and the caller must
        // inspect it itself.
        return accountApiImpl.requestUrlForPush(url)
    }


    /**
     * 关于我们
     */
    fun aboutUs(version: String): Observable<Result<AboutUs?>> {
        // The path in the Api starts with "/", so Retrofit resolves it against the host root. Any
        // path segment in AppConstant.API_DOMAIN is dropped for this call and for getScreen, unlike
        // the other relative paths.
        return accountApiImpl.aboutUs(version)
    }


    /**
     * 获取开屏页
     */
    fun getScreen(screenHeight: Int, screenWidth: Int): Observable<Result<Screen?>> {
        // Height and width go out as decimal query values, so getScreen(1920, 1080) asks for
        // /appapi/app/screenv2?screenHeight=1920&screenWidth=1080.
        return accountApiImpl.getScreen(screenHeight, screenWidth)
    }


    /**
     * 授权绑定微信
     */
    fun bindWeChat(code: String): Observable<Result<Account?>> {
        // Sends only the authorisation code; unlike loginWithWeChat, it includes no pushDeviceId.
        val map: MutableMap<String, String> = mutableMapOf("code" to code)
        return accountApiImpl.bindWeChat(map)
    }


    /**
     * 绑定手机号
     */
    fun bindPhone(phone: String, verificationCode: String): Observable<Result<Account?>> {
        // The verification code is posted under the key code, alongside phone.
        val map: MutableMap<String, String> = mutableMapOf("phone" to phone, "code" to verificationCode)
        return accountApiImpl.bindPhone(map)
    }


    /**
     * 验证手机号是否存在
     */
    fun validatePhone(phone: String): Observable<Result<Any?>> {
        // A POST without a form body. The phone travels in the query string, so
        // validatePhone("123") requests appapi/user/verify/phone?phone=123, and Retrofit sends an
        // empty request body.
        return accountApiImpl.validatePhone(phone)
    }

    /**
     * 通知服务器所选择的教材信息
     */
    fun requestPickAction(filedMap: Map<String, String?>): Observable<Result<Any?>> {
        // The caller's map is passed straight through. Retrofit rejects a null key or value in a
        // FieldMap, so despite the String? type every entry must be non-null or the call fails.
        return accountApiImpl.requestPickAction(filedMap)
    }

    /**
     * 获取服务器时间戳
     */
    fun requestServerTimestamp(): Observable<Result<ServerTimestamp>> {
        // Takes no arguments and returns the server's timestamp wrapped in Result, going through
        // the same interceptors as the account calls.
        return accountApiImpl.requestServerTimestamp()
    }


}
