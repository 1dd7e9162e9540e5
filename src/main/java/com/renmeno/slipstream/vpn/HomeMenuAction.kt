/*
 * Opens the drawer from a plain callback by launching a coroutine, because open suspends; the Job
 * is dropped.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeMenuAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() = scope.launch { drawerState.open() }.let { Unit }
}
