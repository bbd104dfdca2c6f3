/*
 * Declares Retrofit endpoints for the main screen. The ad lookup sends the token as a GET query
 * parameter, while the version check posts a form-encoded body.
 */
package com.torletec.zhuozan.baby.main.model.api

import com.torletec.zhuozan.baby.main.model.AdInfo
import com.torletec.zhuozan.baby.main.model.UpgradeInfo
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The version payload is nullable, so callers must handle a result with no upgrade info.
 */
interface MainApi {
    /**
     * 获取广告信息
     */
    @GET("appapi/advert/advert")
    fun getAdInfo(@Query("token") token: String): Observable<Result<AdInfo>>

    /**
     * 获取APP新版本
     */
    @FormUrlEncoded
    @POST("appapi/app/version")
    fun version(@FieldMap map: Map<String, String?>): Observable<Result<UpgradeInfo?>>
}
