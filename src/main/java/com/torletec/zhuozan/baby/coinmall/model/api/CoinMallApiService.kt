/*
 * Exposes the two mall endpoints as Observables through a private Retrofit interface. That
 * interface is built once by RetrofitFactory.defaultService when this object is first used. Each
 * public function returns that interface's Observable unchanged, and the presenters choose the
 * threads.
 */
package com.torletec.zhuozan.baby.coinmall.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.coinmall.model.AuthInfo
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.GET

object CoinMallApiService {

    private interface Api {

        @GET("appapi/mall/youzan/login")
        fun requestAuthenticationInfo(): Observable<Result<AuthInfo?>>

        @GET("appapi/mall/youzan/enter")
        fun enter(): Observable<Result<Any?>>
    }

    private val apiImpl = RetrofitFactory.defaultService(Api::class.java)

    fun requestAuthenticationInfo(): Observable<Result<AuthInfo?>> = apiImpl.requestAuthenticationInfo()

    fun enter(): Observable<Result<Any?>> = apiImpl.enter()
}
