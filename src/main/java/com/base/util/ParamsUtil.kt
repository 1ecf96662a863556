package com.base.util

import com.base.channel.ChannelInfo
import com.google.gson.JsonObject

object ParamsUtil {
    /** The parameters that every game-server request carries. */
    fun getBaseParams(): JsonObject = JsonObject().apply {
        addProperty("channel", ChannelInfo.getChannelName())
    }
}
