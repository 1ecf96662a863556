package com.base.channel

/**
 * The channel name set through [ChannelConfig.Builder.withChannelNameAlt].
 */
object ChannelNameStore {
    private var channelName = ""

    fun setChannelName(name: String) {
        channelName = name
    }

    fun getChannelName(): String = channelName
}

/** The same stored channel name, read under the name that its readers use. */
typealias ChannelInfo = ChannelNameStore
