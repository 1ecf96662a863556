// Stand-in for the ad SDK's ad request (an ad service that can't be had here).
package com.xmiles.sceneadsdk.base.common.ad

class SceneAdRequest(val position: String)
