package com.common.daoliang.http.bean

import com.common.daoliang.http.header.DLBaseRequestData

class HttpResult<T>(val code: Int, val data: T)

class RecommendAppResponse(val recommendAppVoList: MutableList<ListBean>)

/** One recommended app; the flags are the state of its button. */
class ListBean(
    val id: Long = 0,
    val pkg: String? = null,
    val url: String? = null,
    val appName: String? = null,
    val title: String = "",
    val subTitle: String = "",
    val appIcon: String = ""
) {
    var isDownloading = false
    var isInstalled = false
    var isDownloadCompleted = false
}

class DLReportDownloadRequest(val appId: Long) : DLBaseRequestData()
