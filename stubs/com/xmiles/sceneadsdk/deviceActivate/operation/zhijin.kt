// Stand-in for the ad SDK's device check callback (an ad service that can't be had here).
package com.xmiles.sceneadsdk.deviceActivate.operation

interface zhijin {
    fun shuitong(unusable: Boolean)
    fun shuitong()
}
