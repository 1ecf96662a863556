// Stand-in for the ad SDK's ad listener (an ad service that can't be had here).
package com.xmiles.sceneadsdk.adcore.ad.listener

open class zhijin {
    open fun onAdLoaded() {}
    open fun onAdFailed(msg: String?) {}
    open fun onAdClicked() {}
    open fun onAdShowed() {}
    open fun onAdClosed() {}
    open fun onVideoFinish() {}
}
