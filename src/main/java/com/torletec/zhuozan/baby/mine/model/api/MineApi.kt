/*
 * A Retrofit interface with three GET endpoints. Each wraps its payload in Result and returns it
 * as an RxJava Observable.
 */
package com.torletec.zhuozan.baby.mine.model.api

import com.torletec.zhuozan.baby.mine.model.InvitedGeneral
import com.torletec.zhuozan.baby.mine.model.MenuItem
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Keeps nested generics such as List<List<MenuItem>> free of wildcards in the signatures Retrofit
 * reads.
 */
@JvmSuppressWildcards
interface MineApi {
  /**
   * Returns the menu as a list of groups of items.
   */
  @GET("appapi/user/usercenter/menuV2")
  fun getMyItem(): Observable<Result<List<List<MenuItem>>>>

	/**
	 * 绑定邀请码
	 */
  @GET("appapi/user/invite/fillInInviteCode")
  fun bindInvitationCode(@Query("inviteCode") code: String): Observable<Result<Any?>>

  /**
   * 获取邀请朋友列表
   */
  @GET("appapi/user/invite/friendList")
  fun getInvitedGeneral(): Observable<Result<InvitedGeneral>>
}
