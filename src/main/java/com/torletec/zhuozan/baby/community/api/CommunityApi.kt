/*
 * Declares the community endpoints as a Retrofit interface. Each call returns an Observable of the
 * server's Result wrapper and sends nothing until subscribed. Reads use query parameters, writes
 * use form fields and uploads use multipart bodies. A shared batchId joins uploads to the publish
 * or post call that follows them.
 */
package com.torletec.zhuozan.baby.community.api

import com.torletec.zhuozan.baby.community.model.Community
import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.model.CommunityReplyResult
import com.torletec.zhuozan.baby.community.model.ImgUploadResData
import com.torletec.zhuozan.baby.community.model.PostDetailRespData
import com.torletec.zhuozan.baby.community.model.PostingRespData
import com.torletec.zhuozan.baby.community.model.PublishResult
import com.torletec.zhuozan.baby.community.model.ReplyBatchResp
import com.torletec.zhuozan.baby.community.model.ReplyResponseDetail
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The parent community's server calls.
 */
interface CommunityApi {

    /**
     * Loads the home in one call. Paging then continues through loadMorePosts, starting from the
     * offset returned here.
     */
    @GET("appapi/community/home")
    fun getCommunityData(): Observable<Result<Community>>

    /**
     * offset is the value from the previous answer, not a page number.
     */
    @GET("appapi/community/posts")
    fun loadMorePosts(@Query("offset") offset: Int, @Query("limit") limit: Int,
                      @Query("category") category: String): Observable<Result<CommunityPosts>>

    /**
     * Paged the same way as loadMorePosts, but without a category.
     */
    @GET("appapi/community/myPosts")
    fun getMyPostsData(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<Result<CommunityPosts>>

    /**
     * limit sets how many replies come inside the detail. Further pages go through
     * loadMoreReplies, starting from the returned replyOffset.
     */
    @GET("appapi/community/post/detail")
    fun loadPostDetails(@Query("postId") postId: String, @Query("categoryId") categoryId: String,
                        @Query("limit") limit: Int): Observable<Result<PostDetailRespData>>

    @GET("appapi/community/post/replies")
    fun loadMoreReplies(@Query("postId") postId: String, @Query("offset") offset: Int,
                        @Query("limit") limit: Int): Observable<Result<ReplyBatchResp>>

    /**
     * Both deletes are form POSTs that carry only the id.
     */
    @FormUrlEncoded
    @POST("appapi/community/post/delete")
    fun deletePost(@Field("postId") postId: String): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("appapi/community/reply/delete")
    fun deleteReply(@Field("replyId") replyId: String): Observable<Result<Any>>

    /**
     * The caller builds the report fields as a plain map, so their names are not fixed by this
     * interface.
     */
    @FormUrlEncoded
    @POST("appapi/community/report")
    fun reportPost(@FieldMap params: Map<String, String>): Observable<Result<Any>>

    /**
     * Like and dislike also take their fields as a map built by the caller.
     */
    @FormUrlEncoded
    @POST("appapi/community/reply/like")
    fun submitLike(@FieldMap params: Map<String, String>): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("appapi/community/reply/dislike")
    fun submitDislike(@FieldMap params: Map<String, String>): Observable<Result<Any>>

    /**
     * batchId goes in the query string even though the body is multipart. The answer's url is
     * where the voice file was stored.
     */
    @Multipart
    @POST("appapi/community/reply/upload")
    fun uploadCommentFile(@Part file: MultipartBody.Part, @Query("batchId") batchId: String): Observable<Result<CommunityReplyResult>>

    /**
     * A reply on the post; content is the JSON array of its pieces.
     */
    @FormUrlEncoded
    @POST("appapi/community/reply")
    fun publishPost(@Field("content") content: String, @Field("postId") postId: String,
                    @Field("batchId") batchId: String): Observable<Result<PublishResult>>

    /**
     * A reply on the reply replyId.
     */
    @FormUrlEncoded
    @POST("appapi/community/comment")
    fun publishComment(@Field("content") content: String, @Field("postId") postId: String,
                       @Field("replyId") replyId: String, @Field("batchId") batchId: String): Observable<Result<ReplyResponseDetail>>

    /**
     * A reply inside the floor of the reply replyId (needs permission 1001).
     */
    @FormUrlEncoded
    @POST("appapi/community/comment/advanced")
    fun publishCommentAdvanced(@Field("content") content: String, @Field("postId") postId: String,
                               @Field("replyId") replyId: String, @Field("batchId") batchId: String): Observable<Result<ReplyResponseDetail>>

    /**
     * width and height are the file's pixel bounds. They are sent as query parameters next to the
     * multipart image, together with the batchId of the post being written.
     */
    @Multipart
    @POST("appapi/community/post/upload")
    fun uploadPostImg(@Query("width") width: Int, @Query("height") height: Int, @Query("batchId") batchId: String,
                      @Part file: MultipartBody.Part): Observable<Result<ImgUploadResData>>

    /**
     * The whole form is passed as one map built by the caller, including the batchId that links
     * the uploaded pictures.
     */
    @FormUrlEncoded
    @POST("appapi/community/post")
    fun posting(@FieldMap params: Map<String, String?>): Observable<Result<PostingRespData>>
}
