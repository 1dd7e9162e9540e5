/*
 * Holds the coroutine scope and log list that each invoke forwards, with the message, to addLog.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class AddLogAction(
    private val scope: CoroutineScope,
    private val logs: SnapshotStateList<String>,
) : (String) -> Unit {
    /**
     * Adapts addLog to (String) -> Unit.
     */
    override fun invoke(message: String) = addLog(scope, logs, message)
}
