package com.renmeno.slipstream.vpn

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class DisconnectAction(
    private val vpnState: MutableState<VpnUiState>,
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val logs: SnapshotStateList<String>,
) : () -> Unit {
    /**
     * State changes reach vpnState only through DisconnectStateSetter; the result of disconnect is
     * Unit, which the override returns.
     */
    override fun invoke() = disconnect(activity, scope, logs, DisconnectStateSetter(vpnState))
}
