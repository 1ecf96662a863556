package com.common.daoliang.http.rx

import com.google.gson.Gson
import io.reactivex.functions.Consumer
import java.lang.reflect.ParameterizedType
import okhttp3.ResponseBody

/** Parses the answer with Gson into the type argument T of the subclass. */
abstract class DLGsonConsumer<T> : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        onSuccess(Gson().fromJson(body.string(), type))
    }

    abstract fun onSuccess(data: T)
}
