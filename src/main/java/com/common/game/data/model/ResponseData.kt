package com.common.game.data.model

/** The game server's plain answer: code 0 means done. */
class ResponseData(val code: Int = -1, val msg: String? = null)

/** The store filter's answer. */
class CommonFilterResult(val advertShield: Boolean = true, val storeCheckHide: Boolean = true)

/** The newest app version that the game server offers. */
class AppVersion(val versionCode: Int = 0, val versionName: String = "", val url: String = "")
