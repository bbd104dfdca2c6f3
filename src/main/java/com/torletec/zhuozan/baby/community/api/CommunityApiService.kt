/*
 * Exposes the community screens' network calls through one object that builds a Retrofit proxy of
 * CommunityApi when the object is first accessed and keeps it in apiImpl. Each public method
 * forwards to that proxy and returns its Observable of Result unchanged. A few methods first
 * reshape their input: file uploads are wrapped as a multipart part named "file", and posting,
 * reporting, liking and disliking pack their arguments into a map.
 */
package com.torletec.zhuozan.baby.community.api

import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.model.CommunityReplyResult
import com.torletec.zhuozan.baby.community.model.Community
import com.torletec.zhuozan.baby.community.model.ImgUploadResData
import com.torletec.zhuozan.baby.community.model.PostDetailRespData
import com.torletec.zhuozan.baby.community.model.ReplyBatchResp
import com.torletec.zhuozan.baby.community.model.PostingRespData
import com.torletec.zhuozan.baby.community.model.ReplyResponseDetail
import com.torletec.zhuozan.baby.community.model.PublishResult
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.HeaderInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.LogInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.ResponseErrorInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.TokenInterceptor
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * @description 接口实现
 */
object CommunityApiService {

    /**
     * Assigned only in the init block, so every method shares the single proxy created there.
     */
    private val apiImpl: CommunityApi

    init {
        // Runs once, when the object is first used; the four interceptors are added to the client
        // builder in this order: header, log, token, then response error.
        apiImpl = RetrofitFactory.createService<CommunityApi>(CommunityApi::class.java, AppConstant.API_DOMAIN) { builder ->
            builder.addInterceptor(HeaderInterceptor())
                    .addInterceptor(LogInterceptor())
                    .addInterceptor(TokenInterceptor())
                    .addInterceptor(ResponseErrorInterceptor())
        }
    }

    /**
     * The three-argument overload goes to publishPost, while the four-argument publishComment
     * further down targets a separate endpoint method.
     */
    fun publishComment(content: String, postId: String, batchId: String): Observable<Result<PublishResult>> {
        return apiImpl.publishPost(content, postId, batchId)
    }

    fun getCommunityData(): Observable<Result<Community>> {
        return apiImpl.getCommunityData()
    }

    /**
     * category defaults to an empty string and is passed through unchanged, so callers that omit
     * it still send a value.
     */
    fun loadMorePosts(currentPage: Int, defaultCount: Int,category:String=""): Observable<Result<CommunityPosts>> {
        return apiImpl.loadMorePosts(currentPage, defaultCount,category)
    }

    fun uploadCommentFile(file: File, batchId: String): Observable<Result<CommunityReplyResult>> {
        // The whole file becomes the part body with media type multipart/form-data, and the part
        // takes the file's own name as its file name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val uploadedFile = MultipartBody.Part.createFormData("file", file.name, requestFile)
        return apiImpl.uploadCommentFile(uploadedFile, batchId)
    }


    fun deletePost(postId: String): Observable<Result<Any>> {
        return apiImpl.deletePost(postId)
    }

    fun deleteReply(replyId: String): Observable<Result<Any>> {
        return apiImpl.deleteReply(replyId)
    }

    fun loadPostDetails(postId: String, categoryId: String, limit: Int): Observable<Result<PostDetailRespData>> {
        return apiImpl.loadPostDetails(postId, categoryId, limit)
    }

    fun loadMoreReplies(postId: String, offset: Int, limit: Int): Observable<Result<ReplyBatchResp>> {
        return apiImpl.loadMoreReplies(postId, offset, limit)
    }

    fun uploadPostImg(filePath:String,height:Int, width:Int,batchId: String):Observable<Result<ImgUploadResData>>{
        val file = File(filePath)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val uploadedFile = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // width is passed before height, the reverse of this method's own parameter order.
        return apiImpl.uploadPostImg(width,height,batchId,uploadedFile)
    }

    fun posting(batchId:String, title:String,content:String?):Observable<Result<PostingRespData>>{
        // content may be null, so the map value for "content" can be null.
        val params = mapOf("batchId" to batchId,"title" to title, "content" to content)
        return apiImpl.posting(params)
    }

    fun reportPost(type:String, id:String):Observable<Result<Any>>{
        val params = mapOf("type" to type,"id" to id)
        return apiImpl.reportPost(params)

    }

    fun getMyPostsData(offset: Int, limit: Int): Observable<Result<CommunityPosts>>{
        return apiImpl.getMyPostsData(offset,limit)
    }

    fun submitLike(replyId:String):Observable<Result<Any>>{
        // Declared as a read-only Map, it is filled through a cast to HashMap and holds only the
        // replyId entry.
        val params: Map<String, String> = HashMap()
        (params as HashMap).put("replyId", replyId)
        return  apiImpl.submitLike(params)
    }

    fun submitDislike(replyId: String):Observable<Result<Any>>{
        // Built the same way as in submitLike, but sent to submitDislike.
        val params: Map<String, String> = HashMap()
        (params as HashMap).put("replyId", replyId)
        return  apiImpl.submitDislike(params)
    }

    /**
     * Takes the same arguments as the four-argument publishComment but calls
     * publishCommentAdvanced instead.
     */
    fun publishCommentAdvanced(content: String,postId: String, replyId:String,batchId: String):Observable<Result<ReplyResponseDetail>>{
        return apiImpl.publishCommentAdvanced(content,postId, replyId,batchId)
    }

    fun publishComment(content: String,postId: String, replyId:String,batchId: String):Observable<Result<ReplyResponseDetail>>{
        return apiImpl.publishComment(content,postId, replyId,batchId)
    }


}
