package com.common.daoliang.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/** The SDK's key-value storage, kept in MMKV. */
object DLMMKVUtils {
    fun get() = this

    fun init(context: Context) {
        MMKV.initialize(context)
    }
}
