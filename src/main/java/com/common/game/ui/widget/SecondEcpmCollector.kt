/*
 * Defines a Boolean flow collector whose emit ignores every value.
 */
package com.common.game.ui.widget

import kotlinx.coroutines.flow.FlowCollector

class SecondEcpmCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
    }
}
