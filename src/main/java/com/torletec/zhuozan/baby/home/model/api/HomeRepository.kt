/*
 * Exposes the home-screen HTTP requests as RxJava observables whose payloads arrive wrapped in
 * Result; each method forwards straight to one shared service proxy without caching or
 * transforming anything.
 */
package com.torletec.zhuozan.baby.home.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.home.model.MainPageModule
import com.torletec.zhuozan.baby.home.model.Pendant
import com.torletec.zhuozan.baby.home.model.PurchaseResult
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable

/**
 * desc: home data repository
 */
object HomeRepository {

    /**
     * Built once when the object is first used, from HomeApi, and reused by every request below.
     */
    private val api = RetrofitFactory.defaultService(HomeApi::class.java)

    fun requestMainPage(): Observable<Result<List<MainPageModule>>> = api.requestMainPage()

    fun requestPendant(type:String): Observable<Result<Pendant>> = api.requestPendant(type)

    fun requestPurchaseResult(course:String): Observable<Result<PurchaseResult>> = api.requestPurchaseResult(course)
}
