package com.base.util

import com.base.channel.ChannelConfig

object AdConfigHelper {
    /** Splash ads are on unless the store filter shielded ads. */
    fun isSplashAdEnabled(): Boolean = !ChannelConfig.isAdvertShield
}
