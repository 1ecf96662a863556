/*
 * Shows a full-screen, cancelable dialog that lists recommended apps fetched from the server and
 * lets the user download, install or open each one. onCreate registers for EventBus events,
 * inflates the layout, gets the download manager and the views, and then starts the request. A
 * successful, non-empty response replaces mData and calls updateData, which derives each item's
 * state flags and attaches a new adapter. Row clicks come back through onItemClick, which acts in
 * the same state order, reports new downloads and sends an analytics event. Events whose what is 1
 * rerun updateData.
 */
package com.common.daoliang.dialog

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.daoliang.R
import com.common.daoliang.adapter.DLRecommendDownloadAdapter
import com.common.daoliang.common.DLEvent
import com.common.daoliang.http.DLRetrofitHelper
import com.common.daoliang.http.bean.DLReportDownloadRequest
import com.common.daoliang.http.bean.HttpResult
import com.common.daoliang.http.bean.ListBean
import com.common.daoliang.http.bean.RecommendAppResponse
import com.common.daoliang.http.header.DLBaseRequestData
import com.common.daoliang.http.rx.DLGsonConsumer
import com.common.daoliang.utils.DLAppUtils
import com.common.daoliang.utils.DLDownloadAppManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class DLRecommendDownloadDialog(
    private val activity : Activity
) : AppCompatDialog(activity), View.OnClickListener, DLRecommendDownloadAdapter.OnItemClickListener {
    
    /**
     * Starts empty. Each successful, non-empty response replaces it rather than adding to it.
     */
    private var mData : MutableList<ListBean> = ArrayList()
    private var mRecyclerView : RecyclerView? = null
    private var mAdapter : DLRecommendDownloadAdapter? = null
    /**
     * Set in onCreate. While it is null, onItemClick returns without acting.
     */
    private var mDownloadAppManager : DLDownloadAppManager? = null
    
    private var mEmptyView : ImageView? = null
    
    /**
     * Sends the clicked app's id to the download endpoint with no callback, so nothing here
     * depends on the result.
     */
    private fun reportDownload(appId : Long) {
        DLRetrofitHelper.requestNoCallBack(
            "/fast-account/api/recommendApp/download",
            DLReportDownloadRequest(appId)
        )
    }
    
    private fun requestData() {
        DLRetrofitHelper.request( "/fast-account/api/recommendApp/index", DLBaseRequestData(),
            object : DLGsonConsumer<HttpResult<RecommendAppResponse>>() {
                override fun onSuccess(data : HttpResult<RecommendAppResponse>) {
                    // A non-zero code or an empty list leaves mData and the views untouched,
                    // because updateData is not called.
                    if (data.code == 0 && data.data.recommendAppVoList.isNotEmpty()) {
                        this@DLRecommendDownloadDialog.mData = data.data.recommendAppVoList
                        updateData()
                    }
                }
            })
    }
    
    /**
     * Makes the window background transparent, removes the decor padding and stretches the window
     * to fill the screen both ways, so the inflated layout alone decides what is visible. onCreate
     * calls it after setContentView.
     */
    private fun setWindowSize() {
        val window = this.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.gravity = Gravity.CENTER
        window?.attributes = layoutParams
    }
    
    private fun trackEvent(state: String) {
        val eventProperties = JSONObject()
        // If put throws, the exception is only printed and the event is still tracked with
        // whatever the object holds.
        try {
            eventProperties.put("Import_state", state)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        SensorsDataAPI.sharedInstance().track("CommonDaoLiang", eventProperties)
    }
    
    private fun updateData() {
        // An empty list shows only the empty image and hides the list.
        if (mData.isEmpty()) {
            mEmptyView?.visibility = View.VISIBLE
            mRecyclerView?.visibility = View.INVISIBLE
        } else {
            mEmptyView?.visibility = View.INVISIBLE
            mRecyclerView?.visibility = View.VISIBLE
            for (item in mData) {
                val pkg = item.pkg ?: ""
                val downloadAppManager = mDownloadAppManager
                
                // Checks run in the same order as in onItemClick and the adapter: downloading,
                // then installed, then a finished apk. For example, an installed app that is also
                // downloading is marked downloading only.
                if ((downloadAppManager?.isAppDownloading(item.id)) == true) {
                    item.isDownloading = true
                    item.isDownloadCompleted = false
                    item.isInstalled = false
                } else if (DLAppUtils.isAppInstall(activity, pkg)) {
                    item.isInstalled = true
                    item.isDownloading = false
                    item.isDownloadCompleted = false
                } else {
                    if (downloadAppManager != null) {
                        // A non-empty string from isApkDownloadCompleted counts as a finished
                        // download. An empty or null one counts as not downloaded.
                        if (!TextUtils.isEmpty(
                                downloadAppManager.isApkDownloadCompleted(
                                    item.url,
                                    item.appName
                                )
                            )
                        ) {
                            item.isDownloadCompleted = true
                            item.isInstalled = false
                            item.isDownloading = false
                        } else {
                            item.isDownloadCompleted = false
                            item.isInstalled = false
                            item.isDownloading = false
                        }
                    }
                }
            }
            
            // A new adapter is built on every call instead of notifying the old one, so all rows
            // rebind from the updated flags.
            mAdapter = DLRecommendDownloadAdapter(activity, mData)
            mAdapter?.setOnItemClickListener(this@DLRecommendDownloadDialog)
            mRecyclerView?.layoutManager = LinearLayoutManager(activity)
            mRecyclerView?.adapter = mAdapter
        }
    }
    
    /**
     * Runs on the main thread because it changes views. Only events whose what is 1 trigger a
     * refresh, and a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMainEvent(mainEvent: DLEvent?) {
        if (mainEvent?.what == 1) {
            updateData()
        }
    }
    
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Only the back button is handled, but every clicked view is passed to the auto-track
        // helper.
        when (v?.id) {
            R.id.iv_back -> {
                this.dismiss()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Registered here and unregistered in onStop, so events reach this dialog only between
        // those two calls.
        EventBus.getDefault().register(this)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dl_activity_recommend_download, null)
        setContentView(view)
        setWindowSize()
        // Obtained from the application context before requestData starts, because updateData uses
        // it when the response arrives.
        mDownloadAppManager = DLDownloadAppManager.getInstance(activity.applicationContext)
        mEmptyView = view.findViewById(R.id.iv_empty_list)
        mRecyclerView = view.findViewById(R.id.rv_recommend_list)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        requestData()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    
    override fun onItemClick(item: ListBean, position: Int) {
        // The click acts only when both storage read and write permissions are already granted.
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val pkg = item.pkg ?: ""
            val url = item.url ?: ""
            val downloadAppManager = mDownloadAppManager ?: return
            val state: String
            // Every branch assigns state, which is tracked afterwards. The first matching case
            // wins, in the same order updateData uses to set the flags.
            when {
                (downloadAppManager.isAppDownloading(item.id)) -> {
                    state = "正在下载"
                    Toast.makeText(activity, item.title + state, Toast.LENGTH_SHORT).show()
                }
                DLAppUtils.isAppInstall(activity, pkg) -> {
                    DLAppUtils.launchApp(activity, pkg)
                    state = "点击跳转"
                }
                // After this non-empty check, the path is looked up again to pass to the
                // installer.
                !TextUtils.isEmpty(downloadAppManager.isApkDownloadCompleted(item.url, item.appName)) -> {
                    val saveFilePath =
                        downloadAppManager.isApkDownloadCompleted(item.url, item.appName)
                    DLAppUtils.installApk(saveFilePath, activity)
                    state = "开始安装"
                }
                else -> {
                    // The item is marked before notifyItemChanged, so only this row is redrawn
                    // with the downloading icon. The new download is also reported to the server
                    // by id.
                    item.isDownloading = true
                    downloadAppManager.downloadApp(
                        item.id,
                        pkg,
                        item.title,
                        item.subTitle,
                        url
                    )
                    reportDownload(item.id)
                    mRecyclerView?.adapter?.notifyItemChanged(position)
                    state = "开始下载"
                }
            }
            trackEvent(state)
        }
    }
}
