/*
 * Gives callers the mission endpoints as Rx observables: the task list, taking a reward's or a
 * job's coins, reporting a share, and the red-dot status. A private Retrofit interface declares
 * the requests, and one implementation of it is built through the default service factory. Each
 * public method returns that call's observable unchanged, so no request is sent until a caller
 * subscribes.
 */
package com.torletec.zhuozan.baby.mission.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.mission.model.Mission
import com.torletec.zhuozan.baby.mission.model.RedDotStatus
import com.torletec.zhuozan.baby.mission.model.RewardResult
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

object MissionApiService {

    /**
     * Kept private, so callers go through the object's methods only.
     */
    private interface Api {

        @GET("appapi/mission/list")
        fun reqMissionData(): Observable<Result<Mission>>

        /**
         * Form-encoded, so rewardId travels as a form field in the POST body.
         */
        @FormUrlEncoded
        @POST("appapi/mission/reward")
        fun getReward(@Field("rewardId") rewardId: String): Observable<Result<RewardResult>>

        @FormUrlEncoded
        @POST("appapi/mission/job/reward")
        fun getJobReward(@Field("jobId") jobId: String): Observable<Result<RewardResult>>

        /**
         * Reports a share, which some jobs count.
         */
        @FormUrlEncoded
        @POST("appapi/mission/share/report")
        fun shareReport(@Field("sharePlatform") sharePlatform: String?,
                        @Field("shareFrom") shareFrom: String?,
                        @Field("shareFromID") shareFromID: String?,
                        @Field("shareTitle") shareTitle: String?): Observable<Result<Any>>

        @GET("appapi/mission/redDot")
        fun redDotStatus(): Observable<Result<RedDotStatus>>
    }

    /**
     * Built once, when the object is first used.
     */
    private val apiImpl = RetrofitFactory.defaultService(Api::class.java)

    fun reqMissionData(): Observable<Result<Mission>> = apiImpl.reqMissionData()

    fun getReward(rewardId: String): Observable<Result<RewardResult>> = apiImpl.getReward(rewardId)

    fun getJobReward(jobId: String): Observable<Result<RewardResult>> = apiImpl.getJobReward(jobId)

    /**
     * Null arguments are left out of the form body, because Retrofit skips null field values.
     */
    fun shareReport(sharePlatform: String?, shareFrom: String?, shareFromID: String?, shareTitle: String?): Observable<Result<Any>> =
            apiImpl.shareReport(sharePlatform, shareFrom, shareFromID, shareTitle)

    fun redDotStatus(): Observable<Result<RedDotStatus>> = apiImpl.redDotStatus()
}
