package com.common.daoliang.common

/** Posted on EventBus; what 1 means a download has ended. */
class DLEvent(val what: Int)
