/*
 * Holds the SDK-wide values set by init and reads them back through getters, and opens the
 * recommended-download dialog. Every field stays null or false until init runs, so callers must
 * call init before they read any value.
 */
package com.common.daoliang

import android.app.Activity
import android.app.Application

import com.common.daoliang.dialog.DLRecommendDownloadDialog
import com.common.daoliang.utils.DLMMKVUtils

object DLSdk {
    private var sApplication: Application? = null
    
    private var sChannelId: String? = null
    
    private var sPrdId: String? = null
    
    private var sUserType: String? = null
    private var sIsTestMode: Boolean = false
    
    
    /**
     * Stores the given values, replacing any earlier ones, and initialises the key-value storage
     * helper with the same Application. Calling it again overwrites every field.
     */
    fun init(
        context: Application, channelId: String, prdId: String,
        userType: String, isTestMode: Boolean
    ) {
        sApplication = context
        sChannelId = channelId
        sPrdId = prdId
        sUserType = userType
        sIsTestMode = isTestMode
        DLMMKVUtils.get().init(context)
        
    }
    
    fun getApplication(): Application? {
        return sApplication
    }
    
    fun getChannelId(): String? {
        return sChannelId
    }
    
    
    fun getPrdId(): String? {
        return sPrdId
    }
    
    fun getUserType(): String? {
        return sUserType
    }
    
    /**
     * The version string is fixed and does not depend on init.
     */
    fun getVersion(): String {
        return "1.0.9"
    }
    
    fun isTestMode(): Boolean {
        return this.sIsTestMode
    }
    
    /**
     * @param activity
     * 去下载apk的广告项
     */
    fun showRecommendDownloadDialog(activity : Activity) {
        DLRecommendDownloadDialog(activity).show()
    }
}
