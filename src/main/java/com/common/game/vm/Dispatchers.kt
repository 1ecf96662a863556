package com.common.game.vm

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher for the view model's network and disk work. */
fun Dispatchers.baishikele(): CoroutineDispatcher = IO
