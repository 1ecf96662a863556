package com.base.channel

import com.base.R

import net.keep.NotificationConfig

import unnamed.UnaryFunction

/**
 * Single shared instance. Every Builder call writes straight into these fields and takes effect at
 * once, with no build step. Repeated calls overwrite, so the last one wins.
 */
object  ChannelConfig {

     var defaultTag = ""
     var channelName = "15785"

     var smallIconRes = R.mipmap.ic_launcher

     /**
      * Null until withReceiverClass is called. The same holds for activityClass.
      */
     var receiverClass: Class<*>? = null

     var activityClass: Class<*>? = null

     var badgeCount: Int = 0

     var autoStart = false
     var title = "\u6210\u8bed\u6398\u91d1"
     /**
      * The Builder keeps no state of its own, so reusing this instance or creating new ones gives
      * the same result.
      */
     val builder = Builder()


     /**
      * Stays null until withNotificationConfig is called, so readers must handle null.
      */
     var notificationConfig: NotificationConfig? = null


    /**
     * These const values are fixed at compile time. No Builder method can change them.
     */
    const val appIdFirst = "YOUR_APP_ID_FIRST"
    const val codeA = "30135"
    const val codeB = "105090"

    const val  signingFingerprint = "7D:EB:5A:54:3C:97:45:E9:62:7B:15:6F:08:E9:2B:FE:96:40:F4:FA:0C:F6:7C:F0:31:44:6E:CD:E0:62:F3:73"
    var wechatAppId = "YOUR_WECHAT_APP_ID"
     var sdkSecret = "YOUR_SDK_SECRET"
     var appKeyA = "YOUR_APP_KEY_A"
     var numericAppId = "YOUR_NUMERIC_APP_ID"
     var vivoAppId = "YOUR_VIVO_APP_ID"
     var xiaomiAppId = "YOUR_XIAOMI_APP_ID"
     var appIdFour = "YOUR_APP_ID_FOUR"

    var hexKeyB = "YOUR_HEX_KEY_B"
     var hexKeyC = "YOUR_HEX_KEY_C"
     var shortKeyA = "YOUR_SHORT_KEY"
     var rsaPublicKey =
        "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ=="

     var channelKeyA = "YOUR_CHANNEL_KEY_A"

     var channelKeyB = "YOUR_CHANNEL_KEY_B"

     var channelKeyC = "YOUR_CHANNEL_KEY_C"

    var channelKeyD = "YOUR_SHORT_KEY"


    /**
     * Kept as strings and stored without any check. Any numeric meaning depends on whoever parses
     * them.
     */
    var priority = "999"
     var importance = "1"

    /** Set by the store filter's answer; ads are shielded while it is true. */
    private var advertShield = false
    val isAdvertShield get() = advertShield

    fun setAdvertShield(shield: Boolean) {
        advertShield = shield
    }

    /** Set by the store filter's answer: content is hidden while the store reviews the app. */
    var storeCheckHide = false
    val isReviewChannel get() = storeCheckHide

    /** When true, the store filter's answer is applied but not reported. */
    var filterSkipped = false
    fun isFilterSkipped() = filterSkipped






    /**
     * Builder for [ChannelConfig]
     */
    class Builder {

        fun withSmallIconRes(iconRes: Int): Builder {
            smallIconRes = iconRes
            return this
        }

        fun withNotificationConfig(config: NotificationConfig): Builder {
            notificationConfig = config
            return this
        }

        fun withBadgeCount(count: Int): Builder {
            badgeCount = count
            return this
        }

        fun withDefaultTag(id: String): Builder {
            defaultTag = id
            return this
        }

        fun withChannelName(id: String): Builder {
            ChannelConfig.channelName = id
            return this
        }

        fun withReceiverClass(clazz: Class<*>): Builder {
            receiverClass = clazz
            return this
        }

        fun withActivityClass(clazz: Class<*>): Builder {
            activityClass = clazz
            return this
        }

        fun withTitle(name: String): Builder {
            ChannelConfig.title = name
            return this
        }

        fun withWechatAppId(id: String): Builder {
            ChannelConfig.wechatAppId = id
            return this
        }

        fun withSdkSecret(id: String): Builder {
            ChannelConfig.sdkSecret = id
            return this
        }

        fun withAppKeyA(id: String): Builder {
            ChannelConfig.appKeyA = id
            return this
        }

        fun withShortKeyA(id: String): Builder {
            ChannelConfig.shortKeyA = id
            return this
        }

        fun withChannelKeyC(id: String): Builder {
            ChannelConfig.channelKeyC = id
            return this
        }

        fun withChannelKeyA(id: String): Builder {
            ChannelConfig.channelKeyA = id
            return this
        }

        fun withChannelKeyB(id: String): Builder {
            ChannelConfig.channelKeyB = id
            return this
        }

        fun withPriority(id: String): Builder {
            ChannelConfig.priority = id
            return this
        }

        fun withImportance(id: String): Builder {
            ChannelConfig.importance = id
            return this
        }

        fun withChannelKeyD(id: String): Builder {
            ChannelConfig.channelKeyD = id
            return this
        }

        fun withXiaomiAppId(id: String): Builder {
            ChannelConfig.xiaomiAppId = id
            return this
        }

        fun withAppIdFour(id: String): Builder {
            ChannelConfig.appIdFour = id
            return this
        }
        fun withHexKeyB(id: String): Builder {
            ChannelConfig.hexKeyB = id
            return this
        }
        fun withHexKeyC(id: String): Builder {
            ChannelConfig.hexKeyC = id
            return this
        }
        /**
         * ChannelConfig.channelName is left unchanged, so code reading that field will not see
         * this value.
         */
        fun withChannelNameAlt(id: String): Builder {
            // Stored in a separate object, not in ChannelConfig
            ChannelNameStore.setChannelName(id)
            return this
        }

        fun withAutoStartCallback(run: UnaryFunction<String, Unit>): Builder {
            ChannelConfig.outSideAutoStartRun = run
            return this
        }
    }

    /**
     * Reading this before withAutoStartCallback has run throws
     * UninitializedPropertyAccessException. The Builder is the only setter here.
     */
    lateinit var outSideAutoStartRun: UnaryFunction<String, Unit>



}
