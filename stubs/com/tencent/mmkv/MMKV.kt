// Stand-in for MMKV, whose Android native library does not load on the JVM that hosts the app here:
// it makes MMKV's root folder under the app's files.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    /**
     * Only makes the folder and returns its path; the real initialize also loads MMKV's native
     * library.
     */
    fun initialize(context: Context): String = File(context.filesDir, "mmkv").apply { mkdirs() }.path
}
