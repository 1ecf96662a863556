/*
 * Holds the game screen's UI and lifecycle flags and launches three network calls on
 * viewModelScope, each returning its Job so callers can cancel or join it. One sends device info
 * on the IO dispatcher. One fetches a remote config entry and turns the current channel's switch
 * into the banner-dialog flag. One fetches store filter results, writes ad-shield and store-hide
 * settings into ChannelConfig, signals needGoHome and may report an event. Results reach the UI
 * through observable booleans, not return values.
 */
package com.common.game.vm

import android.os.Build
import android.text.TextUtils
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.base.channel.ChannelConfig
import com.base.channel.ChannelInfo
import com.base.util.ParamsUtil
import com.common.game.bannerdialog.BannerDialogHelper
import com.common.game.data.model.ResponseData
import com.common.game.data.repository.GameRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import unnamed.EventReporter

class MainViewModel : ViewModel() {
    /**
     * Created on first use, so the repository is not built until one of the post calls runs.
     */
    private val gameRepository: GameRepository by lazy { GameRepository() }

    val needGoHome = ObservableBoolean(false)
    val isBannerDialogEnabled = ObservableBoolean(false)//是否弹banner对话框
    var isReadyForFirstLoad = false
    var isPaused: Boolean = true
    var isJustShowStart = false
    var isStartViewFinish = false
    var isGameMusicPlaying: Boolean = true
    var needToReplayGameMusic: Boolean = false//是否需要重新播放游戏页面音乐
    var isFirstInto: Boolean = true//首次进入游戏
    var isGameLoaded: Boolean = false//游戏是否加载成功
    val _bindWeChatLiveData = MutableLiveData<ResponseData>()

    fun postSetDeviceInfo(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            gameRepository.setDeviceInfo()
        }
    }

    fun postBannerDialogConfig(): Job {
        return viewModelScope.launch {
            gameRepository.fetchConfig {
                ParamsUtil.getBaseParams().apply {
                    add("keyList", JsonArray().apply { add("idiom_need_banner_dialog") })
                }
            }
                .collect {
                    try {
                        it.let {
                            // The result is serialized with Gson and parsed again with org.json so
                            // that the nested switch object can be read by key; for example,
                            // {"idiom_need_banner_dialog":{"abc":true}} on channel "abc" gives
                            // true.
                            val json = Gson().toJson(it)
                            if (!TextUtils.isEmpty(json)) {
                                val jsonObject = JSONObject(json)
                                val channelSwitches = jsonObject.optJSONObject("idiom_need_banner_dialog")
                                // 按当前渠道名读取开关
                                val enabled = channelSwitches?.optBoolean(ChannelInfo.getChannelName(), false)
                                // enabled is null only when the switch object is absent; a channel
                                // missing from the object gives false, which still overwrites
                                // configEnabled.
                                enabled?.let {
                                    BannerDialogHelper.configEnabled = enabled
                                    // This branch can only set the flag to true; it never clears a
                                    // flag that is already set.
                                    if (BannerDialogHelper.canShow()) {
                                        isBannerDialogEnabled.set(true)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any parse failure is printed and leaves the banner state as it was.
                        e.printStackTrace()
                    }
                }
        }
    }

    /**
     * 调用商店筛选接口
     */
    fun postCommonFilter(): Job {
        return viewModelScope.launch {
            gameRepository.fetchCommonFilter()
                .collect {
                    // A null result is handled as fully restricted: ads are shielded and the store
                    // check is hidden.
                    if (it == null) {
                        ChannelConfig.setAdvertShield(true)
                        ChannelConfig.storeCheckHide = true
                        needGoHome.set(true)
                    } else {
                        ChannelConfig.setAdvertShield(it.advertShield)
                        ChannelConfig.storeCheckHide = it.storeCheckHide
                        // needGoHome is set in both branches, so the screen moves on whatever the
                        // filter returns.
                        needGoHome.set(true)
                        // The settings above are already applied; only the event report is skipped
                        // below API 26 or when the filter is skipped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return@collect
                        if (ChannelConfig.isFilterSkipped()) {
                            return@collect
                        }
                        val json = JSONObject()
                        try {
                            json.put("success", true)
                            json.put("storeCheckHide", it.storeCheckHide)
                            json.put("advertShield", it.advertShield)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // A failed put is only printed, and the event is still reported with
                        // whatever fields were added.
                        EventReporter.report("launcher_advertShield_response", json)
                    }
                }
        }
    }
}
