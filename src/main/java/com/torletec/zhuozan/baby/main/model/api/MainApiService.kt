/*
 * Thin facade over one Retrofit-generated MainApi instance. It turns plain arguments into the
 * request shapes that MainApi expects.
 */
package com.torletec.zhuozan.baby.main.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.main.model.AdInfo
import com.torletec.zhuozan.baby.main.model.UpgradeInfo
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable

/**
 * 首页相关的接口
 */
object MainApiService {
    /**
     * Built once, the first time the MainApiService object is accessed, and then shared by every
     * call.
     */
    private val apiImpl = RetrofitFactory.defaultService(MainApi::class.java)

    fun getAdInfo(token: String): Observable<Result<AdInfo>> {
        return apiImpl.getAdInfo(token)
    }

    fun version(os: String, version: String, model: String): Observable<Result<UpgradeInfo?>> {
        // Each argument becomes a form field of the same name, so os "android" is sent as
        // os=android in the POST body.
        return apiImpl.version(mapOf("os" to os, "version" to version, "model" to model))
    }
}
