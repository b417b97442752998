/*
 * Holds the single ApiService that LoadData calls. It is built on one OkHttp client that attaches
 * the current user's token as an Authorization header whenever a token exists. The service is
 * first built when the object initialises, and resetUrl rebuilds it against Constant.BASE_HOST.
 */
package com.solvotra.qwapp.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.manager.UserInfoManager
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.lang.reflect.Type

object Retrofits {

    lateinit var service: ApiService
        private set

    private val gson = Gson()

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = UserInfoManager.token?.token
            val request = chain.request().newBuilder()
            if (token != null) request.header("Authorization", token)
            chain.proceed(request.build())
        }
        .build()

    init {
        resetUrl()
    }

    /** Constant.BASE_HOST 改变后重建 */
    fun resetUrl() {
        val host = Constant.BASE_HOST!!.let { if (it.endsWith("/")) it else "$it/" }
        service = Retrofit.Builder()
            .baseUrl(host)
            .client(client)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(object : Converter.Factory() {
                override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
                    CustomGsonResponseConverter(gson, gson.getAdapter(TypeToken.get(type)))
            })
            .build()
            .create(ApiService::class.java)
    }
}
