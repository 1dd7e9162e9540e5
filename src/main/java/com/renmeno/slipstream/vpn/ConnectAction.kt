package com.renmeno.slipstream.vpn

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renmeno.slipstream.vpn.data.SlipstreamConfig
import kotlinx.coroutines.CoroutineScope

internal class ConnectAction(
    private val vpnState: MutableState<VpnUiState>,
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val logs: SnapshotStateList<String>,
) : (SlipstreamConfig) -> Unit {
    /**
     * State changes reach vpnState only through ConnectStateSetter; the result of
     * connectWithConfig is Unit, which the override returns.
     */
    override fun invoke(cfg: SlipstreamConfig) = connectWithConfig(activity, scope, logs, cfg, ConnectStateSetter(vpnState))
}
