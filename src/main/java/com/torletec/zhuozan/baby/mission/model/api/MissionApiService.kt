package com.torletec.zhuozan.baby.mission.model.api

import com.torletec.zhuozan.baby.mission.model.Mission
import com.torletec.zhuozan.baby.mission.model.RedDotStatus
import com.torletec.zhuozan.baby.mission.model.RewardResult
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.HeaderInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.LogInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.ResponseErrorInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.TokenInterceptor
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The mission tab's server calls, and the share report that counts for the share missions.
 */
object MissionApiService {

    private interface MissionApi {
        @GET("appapi/mission/list")
        fun reqMissionData(): Observable<Result<Mission>>

        @FormUrlEncoded
        @POST("appapi/mission/reward")
        fun getReward(@Field("rewardId") rewardId: String): Observable<Result<RewardResult>>

        @FormUrlEncoded
        @POST("appapi/mission/job/reward")
        fun getJobReward(@Field("jobId") jobId: String): Observable<Result<RewardResult>>

        @FormUrlEncoded
        @POST("appapi/mission/share")
        fun shareReport(@Field("sharePlatform") sharePlatform: String?, @Field("shareFrom") shareFrom: String?,
                        @Field("shareFromId") shareFromId: String?, @Field("shareTitle") shareTitle: String?): Observable<Result<Any>>

        @GET("appapi/mission/redDot")
        fun redDotStatus(): Observable<Result<RedDotStatus>>
    }

    private val apiImpl: MissionApi = RetrofitFactory.createService(MissionApi::class.java, AppConstant.API_DOMAIN) { builder ->
        builder.addInterceptor(HeaderInterceptor())
                .addInterceptor(LogInterceptor())
                .addInterceptor(TokenInterceptor())
                .addInterceptor(ResponseErrorInterceptor())
    }

    fun reqMissionData() = apiImpl.reqMissionData()

    fun getReward(rewardId: String) = apiImpl.getReward(rewardId)

    fun getJobReward(jobId: String) = apiImpl.getJobReward(jobId)

    fun shareReport(sharePlatform: String?, shareFrom: String?, shareFromId: String?, shareTitle: String?) =
            apiImpl.shareReport(sharePlatform, shareFrom, shareFromId, shareTitle)

    fun redDotStatus() = apiImpl.redDotStatus()
}
