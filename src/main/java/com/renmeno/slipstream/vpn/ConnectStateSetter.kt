/*
 * Callback that writes each VpnUiState it receives straight into the shared vpnState.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.runtime.MutableState

internal class ConnectStateSetter(private val vpnState: MutableState<VpnUiState>) : (VpnUiState) -> Unit {
    override fun invoke(it: VpnUiState) {
        vpnState.value = it
    }
}
