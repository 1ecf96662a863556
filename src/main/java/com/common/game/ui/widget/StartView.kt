/*
 * Runs a splash screen that loads an ad into an inner container and decides when to tell the host,
 * through StartViewCallback.finishStartView, that the splash can close. The host calls
 * setFinishStartViewCallback and load(activity) while the view is visible, then show(). Later,
 * setCanFinish(true) lets the view finish. Ad listener events, or a 30-second timeout on
 * mainHandler, mark the splash ready to finish. Finishing happens only once both readiness and
 * canFinish are true, whichever arrives second. finishIfPossible is the single exit, and it skips
 * the callback if the activity is gone or the view is hidden.
 */
package com.common.game.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.common.game.App
import com.common.game.R
import com.common.game.common.PageTracker
import com.common.game.data.repository.GameRepository
import com.xmiles.sceneadsdk.adcore.ad.listener.zhijin
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.shuitong
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * description ： 启动页
 */
class StartView : FrameLayout {

    private val adContainer: FrameLayout?//广告容器

    private var adWorker: shuitong? = null//广告资源

    private val logTag = "StartView"

    /**
     * In milliseconds (30 s). If no ad is shown by then, the posted runnable marks the splash
     * ready and calls delayFinish; onAdShowed cancels it.
     */
    private val showTimeout = 30000L//广告加载超时时长

    private var startViewCallback: StartViewCallback? = null//结束启动页的回调

    /**
     * show() and onAdLoaded form a handshake, so whichever runs second displays the ad. If loading
     * finishes first, show() sees this flag. If show() runs first, the visible container lets
     * onAdLoaded display it.
     */
    private var isAdLoaded = false

    //是否可以结束启动页
    private var canFinish = false

    //是否可以手动结束启动页
    private var canManFinish = false

    //是否准备结束启动页
    private var isReadyFinish = false

    //广告是否被点击
    private var isAdClicked = false

    //是否第一次启动
    private var isFirstInto = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is inflated into this FrameLayout itself, so the following findViewById can
        // find the ad container.
        inflate(context, R.layout.layout_start, this)
        adContainer = findViewById(R.id.fl_ad_container)
    }

    //加载广告
    fun load(activity: Activity) {
        // This is stored before loading because show() and finishIfPossible read it; with no
        // activity, finishIfPossible never fires the callback.
        this.activity = activity
        loadAd(activity)
    }

    //展示广告
    fun show() {
        adContainer?.visibility = VISIBLE
        if (isAdLoaded) {
            activity?.let {
                adWorker?.shuitong(it)
            }
        }
    }

    //设置结束启动页的回调
    fun setFinishStartViewCallback(startViewCallback: StartViewCallback) {
        this.startViewCallback = startViewCallback
    }

    //设置是否可以结束启动页
    fun setCanFinish(canFinish: Boolean) {
        this.canFinish = canFinish
        // This completes a finish that an earlier ad event, timeout or failure left pending
        // because canFinish was still false.
        if (this.canFinish && isReadyFinish) {
            finishIfPossible()
        }
    }

    //设置第一次启动
    fun setFirstInto(flag: Boolean) {
        isFirstInto = flag
    }

    private var activity: Activity? = null

    private var isPause = false

    private var isCanManualFinish = false

    fun pause() {
        isPause = false
    }

    fun resume() {
        // isCanManualFinish is set only in onAdClicked, so returning after an ad click ends the
        // splash if it is still visible.
        if (isCanManualFinish && visibility == VISIBLE) {
            finishOnResume()
        }
        isPause = true
    }

    fun isReadyToFinish(): Boolean{
        // This is true after the ad closed or its video finished while canFinish was false, and
        // finishIfPossible clears it.
        return canManFinish
    }

    fun release(){}

    //加载广告
    private fun loadAd(activity: Activity) {
        // When hidden, no timeout is armed and no ad is requested, so the finish callback only
        // comes through other paths.
        if (visibility != VISIBLE) {
            Log.i(logTag, "*** 启动页已隐藏，无法展示广告")
            return
        }
        // This drops any earlier timeout or delayed finish, so only the new timeout is pending.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({
            isReadyFinish = true
            delayFinish()
        }, showTimeout)
        adContainer?.removeAllViews()
        val adPosition = getStartAdPosition()
        val adWorkerParams = AdWorkerParams()
        adWorkerParams.setBannerContainer(adContainer)
        adWorker = shuitong(activity, SceneAdRequest(adPosition), adWorkerParams, object : zhijin() {
            override fun onAdLoaded() {
                Log.i(logTag, "*** onAdLoaded")
                isAdLoaded = true
                startViewCallback?.onAdLoaded()
                // The container is visible only once show() has run.
                if (adContainer?.visibility == View.VISIBLE) {
                    adWorker?.shuitong(activity)
                }
            }

            override fun onAdFailed(msg: String?) {
                Log.i(logTag, "*** onAdFailed = $msg")
                // With canFinish true, the splash ends after 100 ms. Otherwise the flag stays set,
                // so a later setCanFinish(true) ends it.
                isReadyFinish = true
                delayFinish()
                PageTracker.Events.pageEvent(1, "启动页", adPosition, 0)
            }

            override fun onAdClicked() {
                Log.i(logTag, "*** onAdClicked")
                isAdClicked = true
                // This enables the finish on the next resume().
                isCanManualFinish = true
                PageTracker.Events.adClickEvent("启动页开屏广告", "", 5, adPosition, 1)
            }

            override fun onAdShowed() {
                Log.i(logTag, "*** onAdShowed")
                isAdLoaded = true
                // This cancels the timeout, so from here on only close, video-finish or
                // click-and-resume can end the splash.
                mainHandler.removeCallbacksAndMessages(null)
                if (adWorker?.n() != null) {
                    adWorker?.n()?.matong()?.let {
                        App.instance.reportEcpm(it)
                        // Both flows are collected one after the other in a single main-thread
                        // coroutine, so the second collection begins only after the first flow
                        // completes. Both collectors discard what they receive.
                        CoroutineScope(Dispatchers.Main).launch {
                            gameRepository.firstEcpmFlow(it).collect(FirstEcpmCollector())
                            gameRepository.secondEcpmFlow(it).collect(SecondEcpmCollector())
                        }
                    }
                }
                PageTracker.Events.splash("开屏")
                PageTracker.Events.adShowEvent("启动页开屏广告", "", 5, adPosition, 1)
                PageTracker.Events.pageEvent(1, "启动页", adPosition, 1)
            }

            override fun onAdClosed() {
                Log.i(logTag, "*** onAdClosed")
                isReadyFinish = true
                adContainer?.removeAllViews()
                // This is the same pattern as delayFinish, without its 100 ms delay. If the host
                // has not allowed finishing yet, isReadyToFinish reports true and
                // setCanFinish(true) finishes later.
                if (canFinish) {
                    finishIfPossible()
                } else {
                    canManFinish = true
                }
            }

            override fun onVideoFinish() {
                Log.i(logTag, "*** onVideoFinish")
                isReadyFinish = true
                if (canFinish) {
                    finishIfPossible()
                } else {
                    canManFinish = true
                }
            }
        })
        adWorker?.dianhua()
    }

    //可以结束时，延迟结束启动页
    private fun delayFinish() {
        // When not allowed, isReadyFinish stays true so setCanFinish(true) can finish later.
        if (!canFinish) return
        // This is cleared so a setCanFinish(true) during the 100 ms wait does not trigger a second
        // finish.
        isReadyFinish = false
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({
            finishIfPossible()
        }, 100)
    }

    private fun finishOnResume(){
        if (isCanManualFinish) {
            finishIfPossible()
        } else {
            isCanManualFinish = true
        }
    }

    //结束启动页
    private fun finishIfPossible() {
        activity?.let {
            // A null activity also skips the callback, because the let block does not run.
            if (it.isDestroyed || it.isFinishing || visibility != VISIBLE) return
            canManFinish = false
            startViewCallback?.finishStartView()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adWorker?.h()
        // This keeps a pending timeout or delayed finish from running after the view leaves the
        // window.
        mainHandler.removeCallbacksAndMessages(null)
    }

    //获取开屏广告的广告位ID
    private fun getStartAdPosition(): String {
        // This fixed position is used both for the ad request and for every tracking event in
        // loadAd.
        return "20"
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    private val mainHandler = Handler()

    /**
     * This is created only when the first shown ad yields a value from matong().
     */
    private val gameRepository by lazy { GameRepository() }

    //结束启动页的回调
    interface StartViewCallback {
        fun finishStartView()
        fun onAdLoaded()
    }

}
