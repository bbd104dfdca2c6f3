/*
 * Declares Retrofit GET endpoints for the home page. Each returns an RxJava Observable of a Result
 * wrapper, and the arguments are sent as the type and course query parameters.
 */
package com.torletec.zhuozan.baby.home.model.api

import com.torletec.zhuozan.baby.home.model.MainPageModule
import com.torletec.zhuozan.baby.home.model.Pendant
import com.torletec.zhuozan.baby.home.model.PurchaseResult
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface HomeApi {
    /**
     * 首页模块
     */
    @GET("appapi/home/mainPage")
    fun requestMainPage(): Observable<Result<List<MainPageModule>>>

    /**
     * 页面挂件
     */
    @GET("appapi/home/pendant")
    fun requestPendant(@Query("type") type: String): Observable<Result<Pendant>>

    /**
     * 购买结果
     */
    @GET("appapi/home/purchaseResult")
    fun requestPurchaseResult(@Query("course") course: String): Observable<Result<PurchaseResult>>
}
