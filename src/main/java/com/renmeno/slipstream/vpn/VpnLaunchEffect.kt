/*
 * Ties a log receiver's life to a coroutine: it registers the receiver, suspends, and unregisters
 * it on cancellation.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation

/**
 * Passes each line that the service logs to addLog, until the effect is cancelled.
 */
internal class VpnLaunchEffect(
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val logs: SnapshotStateList<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(effect: CoroutineScope) {
        val receiver = registerVpnReceiver(activity, SlipstreamVpnService.ACTION_LOG) {
            addLog(scope, logs, it.getStringExtra("line").orEmpty())
        }
        try {
            // This suspends until cancelled; the finally block then unregisters the receiver, so
            // it does not outlive the effect.
            awaitCancellation()
        } finally {
            activity.unregisterReceiver(receiver)
        }
    }
}
