/*
 * Keeps the scope and snackbar host state, forwarding both with each message to alert through a
 * plain callback.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class AlertAction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    /**
     * Adapts alert to (String) -> Unit.
     */
    override fun invoke(message: String) = alert(scope, snackbarHostState, message)
}
