/*
 * Declares the Retrofit endpoints for feedback: one multipart image upload and one form post of
 * the feedback text.
 */
package com.torletec.zhuozan.baby.feedback.model.api

import com.torletec.zhuozan.baby.feedback.model.ImgUploadResData
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface FeedbackApi {

    /**
     * batchId goes in the query string and the image goes as a multipart part; the result carries
     * the uploaded image's URL.
     */
    @Multipart
    @POST("appapi/user/feedback/upload")
    fun uploadPostImg(@Query("batchId") batchId: String, @Part file: MultipartBody.Part?): Observable<Result<ImgUploadResData?>>

    @FormUrlEncoded
    @POST("appapi/user/feedback/submit")
    fun commitFeedbackContent(@Field("content") content: String): Observable<Result<Any?>>
}
