/*
 * Exposes the coin summary endpoint and the paged coin record endpoint as RxJava Observables of
 * Result. Callers use the singleton's two functions, which forward to a private Retrofit interface
 * built once by RetrofitFactory.defaultService.
 */
package com.torletec.zhuozan.baby.mycoin.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.mycoin.model.Coin
import com.torletec.zhuozan.baby.mycoin.model.MoreCoinRecord
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

object CoinApiService {

    private val apiImpl: Api = RetrofitFactory.defaultService(Api::class.java)

    fun getCoinData(): Observable<Result<Coin>> = apiImpl.getCoinData()

    /**
     * offset and limit are sent unchanged as query parameters, so the caller does all paging
     * arithmetic.
     */
    fun loadMoreRecord(offset : Int, limit : Int): Observable<Result<MoreCoinRecord>> = apiImpl.loadMoreRecord(offset,limit)


    private interface  Api{
        @GET("/appapi/coin/detail")
        fun getCoinData(): Observable<Result<Coin>>

        @GET("/appapi/coin/coinRecord")
        fun loadMoreRecord(@Query("offset") offset : Int,@Query("limit") limit : Int): Observable<Result<MoreCoinRecord>>



    }

}
