/*
 * Keeps the screen's VPN state in step with the service. A receiver registered when the effect
 * starts turns each status broadcast into new state values, and it is unregistered on dispose.
 * registerVpnReceiver is the listening helper that both this effect and the log effect use.
 */
package com.renmeno.slipstream.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Each status broadcast sets vpnState and statusReason; an ERROR's reason is also alerted.
internal class VpnDisposeEffect(
    private val activity: MainActivity,
    private val vpnState: MutableState<VpnUiState>,
    private val statusReason: MutableState<String?>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effect: DisposableEffectScope): DisposableEffectResult {
        val receiver = registerVpnReceiver(activity, SlipstreamVpnService.ACTION_STATUS) {
            // The service sends state.name in every status, so valueOf finds the constant; a
            // missing or unknown name would throw here.
            val state = VpnUiState.valueOf(it.getStringExtra("state")!!)
            vpnState.value = state
            // This is read on every status, so a reason left over from an earlier error is cleared
            // when a status comes without one.
            statusReason.value = it.getStringExtra("reason")
            if (state == VpnUiState.ERROR) alert(scope, snackbarHostState, statusReason.value ?: "VPN error")
        }
        return effect.onDispose { activity.unregisterReceiver(receiver) }
    }
}

// Registers a receiver for one of the service's broadcasts (not exported where the SDK can say so).
internal fun registerVpnReceiver(activity: MainActivity, action: String, onReceive: (Intent) -> Unit): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        // The one-argument call resolves to the outer onReceive lambda, not to this two-argument
        // override.
        override fun onReceive(context: Context, intent: Intent) = onReceive(intent)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
    else activity.registerReceiver(receiver, IntentFilter(action))
    return receiver
}
