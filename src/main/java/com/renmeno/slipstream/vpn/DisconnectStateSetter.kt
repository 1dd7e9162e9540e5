/*
 * Replaces vpnState's value with every VpnUiState passed in, with no checks.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.runtime.MutableState

internal class DisconnectStateSetter(private val vpnState: MutableState<VpnUiState>) : (VpnUiState) -> Unit {
    override fun invoke(it: VpnUiState) {
        vpnState.value = it
    }
}
