/*
 * A singleton that builds one MineApi through RetrofitFactory.defaultService and exposes each
 * endpoint as a direct pass-through, so callers get the Observable without handling Retrofit.
 */
package com.torletec.zhuozan.baby.mine.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.mine.model.InvitedGeneral
import com.torletec.zhuozan.baby.mine.model.MenuItem
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable

object MineApiService {
  /**
   * Created once, when the object is first accessed.
   */
  private val api = RetrofitFactory.defaultService(MineApi::class.java)

  /**
   * The settings menu comes from the getMyItem endpoint.
   */
  fun getSettingsMenuItem(): Observable<Result<List<List<MenuItem>>>> = api.getMyItem()

  fun bindInvitationCode(code: String): Observable<Result<Any?>> = api.bindInvitationCode(code)

  fun getInvitedGeneral(): Observable<Result<InvitedGeneral>> = api.getInvitedGeneral()

}
