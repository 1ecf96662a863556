package com.common.game.bannerdialog

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.base.channel.ChannelConfig
import com.blankj.utilcode.util.ActivityUtils
import com.xmiles.sceneadsdk.adcore.ad.listener.zhijin
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.shuitong
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest

/** The banner-ad dialog that the game server's config turns on per channel. */
object BannerDialogHelper {
    private const val BANNER_AD_POSITION = "21"

    var configEnabled = false

    fun canShow() = configEnabled && !ChannelConfig.isAdvertShield

    /** Shows a dialog over the top activity with a banner ad and a close control. */
    fun showDialog() {
        val activity = ActivityUtils.getTopActivity() ?: return
        val dialog = AppCompatDialog(activity)
        val container = FrameLayout(activity)
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(container)
            addView(TextView(activity).apply {
                text = "关闭"
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.DKGRAY)
                setPadding(32, 16, 32, 16)
                setOnClickListener { dialog.dismiss() }
            })
        })
        var adWorker: shuitong? = null
        adWorker = shuitong(activity, SceneAdRequest(BANNER_AD_POSITION),
            AdWorkerParams().apply { setBannerContainer(container) }, object : zhijin() {
                override fun onAdLoaded() {
                    adWorker?.shuitong(activity)
                }
            })
        adWorker.dianhua()
        dialog.setOnDismissListener { adWorker.h() }
        dialog.show()
    }
}
