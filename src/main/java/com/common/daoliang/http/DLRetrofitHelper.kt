package com.common.daoliang.http

import android.util.Log
import com.common.daoliang.DLSdk
import com.common.daoliang.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** Posts a body as JSON to the server named by the server_url setting. */
object DLRetrofitHelper {

    interface Api {
        @POST
        fun post(@Url path: String, @Body body: Any): Observable<ResponseBody>
    }

    private val api by lazy {
        Retrofit.Builder().baseUrl(DLSdk.getApplication()!!.getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(Api::class.java)
    }

    /** Sends off the main thread and hands the answer to [consumer] on the main thread. */
    fun request(path: String, body: Any, consumer: Consumer<ResponseBody>) {
        api.post(path, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, Consumer { Log.w("DLRetrofitHelper", "$path failed", it) })
    }

    fun requestNoCallBack(path: String, body: Any) {
        request(path, body, Consumer { it.close() })
    }
}
