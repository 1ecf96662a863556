// Stand-in for the share SDK, which no registry serves: no share is under way, so results are dropped.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        /**
         * Makes a new instance on every call, while the SDK's get returns one shared instance.
         */
        fun get(context: Context) = UMShareAPI()
    }
}
