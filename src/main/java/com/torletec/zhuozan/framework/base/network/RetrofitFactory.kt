package com.torletec.zhuozan.framework.base.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services; builder adds the interceptors a service needs.
 */
object RetrofitFactory {

    private val gson = Gson()

    fun <T> createService(api: Class<T>, baseUrl: String, builder: (OkHttpClient.Builder) -> Unit = {}): T {
        val okBuilder = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
        builder(okBuilder)
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api)
    }
}
