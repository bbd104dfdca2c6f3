/*
 * Address and admission-notice requests. The Retrofit interface Api stays private, and the
 * object's functions forward to one implementation built from it, so callers see only these
 * functions. Each returns an Observable of the server's Result, and the caller picks the threads,
 * as AddressEditPresenter does with Schedulers.io().
 */
package com.torletec.zhuozan.baby.address.model.api

import com.torletec.zhuozan.baby.address.model.AddressItem
import com.torletec.zhuozan.baby.address.model.AdmissionNotice
import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object AddressApiService {

    private interface Api {

        @GET("appapi/user/address/list")
        fun getAddresses(): Observable<Result<List<AddressItem>>>

        /**
         * Answers the new address's id.
         */
        @FormUrlEncoded
        @POST("appapi/user/address/add")
        fun addAddress(@Field("name") name: String, @Field("phone") phone: String, @Field("address") address: String): Observable<Result<String?>>

        /**
         * Retrofit needs FormUrlEncoded on any method with Field parameters; the values go as a
         * form-encoded POST body.
         */
        @FormUrlEncoded
        @POST("appapi/user/address/update")
        fun updateAddress(@Field("addressId") addressId: String, @Field("name") name: String, @Field("phone") phone: String, @Field("address") address: String): Observable<Result<Any?>>

        @FormUrlEncoded
        @POST("appapi/user/address/delete")
        fun rmAddress(@Field("addressId") addressId: String): Observable<Result<Any?>>

        /**
         * The course goes as a query parameter in the url.
         */
        @GET("appapi/course/admissionNotice")
        fun getAdmissionNotice(@Query("course") course: String): Observable<Result<AdmissionNotice?>>
    }

    /**
     * Created once, when the object is first used, and shared by every function below.
     */
    private val apiImpl = RetrofitFactory.defaultService(Api::class.java)

    fun getAddresses(): Observable<Result<List<AddressItem>>> = apiImpl.getAddresses()

    /**
     * Its Result carries the new address's id, possibly null, which add passes on to saveSuccess.
     */
    fun addAddress(name: String, phone: String, address: String): Observable<Result<String?>> = apiImpl.addAddress(name, phone, address)

    fun updateAddress(addressId: String, name: String, phone: String, address: String): Observable<Result<Any?>> =
            apiImpl.updateAddress(addressId, name, phone, address)

    fun rmAddress(addressId: String): Observable<Result<Any?>> = apiImpl.rmAddress(addressId)

    fun getAdmissionNotice(course: String): Observable<Result<AdmissionNotice?>> = apiImpl.getAdmissionNotice(course)
}
