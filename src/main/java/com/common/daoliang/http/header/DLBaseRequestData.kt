package com.common.daoliang.http.header

import com.common.daoliang.DLSdk

/** The fields that every request of the SDK carries. */
open class DLBaseRequestData {
    val channelId = DLSdk.getChannelId()
    val prdId = DLSdk.getPrdId()
    val userType = DLSdk.getUserType()
    val sdkVersion = DLSdk.getVersion()
    val testMode = DLSdk.isTestMode()
}
