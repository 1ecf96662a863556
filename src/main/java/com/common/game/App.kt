package com.common.game

import android.app.Application
import com.base.channel.ChannelConfig
import com.blankj.utilcode.util.Utils
import com.common.daoliang.DLSdk
import com.common.game.utils.AudioHelper
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import unnamed.EventReporter

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        ChannelConfig.builder.withChannelNameAlt(ChannelConfig.channelName)
        DLSdk.init(this, ChannelConfig.channelName, ChannelConfig.codeA, "", false)
        // No analytics server can be had here, so events are kept on the device and not sent.
        SensorsDataAPI.startWithConfigOptions(this, SAConfigOptions(""))
    }

    /** Hands the shown ad's eCPM on to the analytics. */
    fun reportEcpm(ecpm: Double) {
        EventReporter.report("ad_ecpm", JSONObject().put("ecpm", ecpm))
    }

    companion object {
        lateinit var instance: App
        val audioHelper = AudioHelper()
    }
}
