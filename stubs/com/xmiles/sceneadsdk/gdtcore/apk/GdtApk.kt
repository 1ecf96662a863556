// Stand-in for the ad SDK's install dialog for downloaded ad apps (an ad service that can't be had
// here): no downloaded app waits to be installed, so it answers NO_APP unless a test sets another answer.
package com.xmiles.sceneadsdk.gdtcore.apk

class GdtApkType {
    enum class Type { NO_APP, UNINSTALLED_APP }
}

interface shuitong {
    fun shuitong(type: GdtApkType.Type?)
    fun zhijin(type: GdtApkType.Type?)
}

object zhijin {
    /** Set by a test's own call only. */
    var answer = GdtApkType.Type.NO_APP

    fun shuitong(listener: com.xmiles.sceneadsdk.gdtcore.apk.shuitong) {
        listener.shuitong(answer)
    }
}
