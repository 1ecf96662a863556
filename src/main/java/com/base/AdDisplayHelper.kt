package com.base

/**
 * Remembers whether the current ad display was started for a justShowStart launch.
 */
object AdDisplayHelper {
    private var justShowStart = false

    fun setJustShowStart(justShowStart: Boolean) {
        this.justShowStart = justShowStart
    }
}
