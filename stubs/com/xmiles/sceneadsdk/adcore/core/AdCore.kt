// Stand-in for the ad SDK's core (an ad service that can't be had here): no real ads, a plain
// placeholder view in the banner container, answered through the listener on the main thread.
package com.xmiles.sceneadsdk.adcore.core

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.xmiles.sceneadsdk.adcore.ad.listener.zhijin
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest

class AdWorkerParams {
    var bannerContainer: ViewGroup? = null
        private set

    fun setBannerContainer(container: ViewGroup?) {
        bannerContainer = container
    }
}

/** The shown ad's info; matong() is its eCPM. */
class AdInfo(private val ecpm: Double) {
    fun matong() = ecpm
}

/** The ad worker: dianhua() loads, shuitong(activity) shows, h() releases. */
class shuitong(
    private val activity: Activity,
    private val request: SceneAdRequest,
    private val params: AdWorkerParams,
    private var listener: zhijin?
) {
    private val main = Handler(Looper.getMainLooper())
    private var shown: AdInfo? = null

    fun dianhua() {
        val failure = failNextLoad
        failNextLoad = null
        main.post { if (failure == null) listener?.onAdLoaded() else listener?.onAdFailed(failure) }
    }

    fun shuitong(activity: Activity) {
        params.bannerContainer?.addView(TextView(activity).apply {
            text = "AD ${request.position}"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.YELLOW)
            setOnClickListener { listener?.onAdClicked() }
        })
        shown = AdInfo(PLACEHOLDER_ECPM)
        main.post { listener?.onAdShowed() }
        main.post { listener?.onAdClosed() }
    }

    fun n(): AdInfo? = shown

    fun h() {
        listener = null
    }

    companion object {
        const val PLACEHOLDER_ECPM = 1.0

        /** Set by a test's own call only: the next load answers onAdFailed with this message. */
        var failNextLoad: String? = null
    }
}

object SceneAdSdk {
    /** Answers that the app is usable. */
    fun checkAppUnusable(activity: Activity, listener: com.xmiles.sceneadsdk.deviceActivate.operation.zhijin) {
        listener.shuitong(false)
    }

    fun openDebugPage(activity: Activity) {
        Toast.makeText(activity, "SceneAdSdk debug page", Toast.LENGTH_SHORT).show()
    }

    fun preLoadAd() {}
}
