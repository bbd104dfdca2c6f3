/*
 * Wraps the feedback Retrofit interface. It turns a File into a multipart part before upload and
 * passes the feedback string through unchanged.
 */
package com.torletec.zhuozan.baby.feedback.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.baby.feedback.model.ImgUploadResData
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object FeedbackApiService {

    /**
     * Created once, on first use of the object, and shared by every call.
     */
    private val apiImpl = RetrofitFactory.defaultService(FeedbackApi::class.java)

    fun uploadFeedbackImg(file: File, batchId: String): Observable<Result<ImgUploadResData?>> {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The part is named file and uses the file's own name as its filename. It is sent with a
        // multipart/form-data content type.
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        return apiImpl.uploadPostImg(batchId, part)
    }

    fun commitFeedbackContent(content: String): Observable<Result<Any?>> = apiImpl.commitFeedbackContent(content)

}
