/*
 * Launches InfoMenuBlock in the given scope so the drawer opens from a non-suspending callback.
 */
package com.renmeno.slipstream.vpn

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InfoMenuAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    /**
     * let { } drops the Job, so invoke matches () -> Unit.
     */
    override fun invoke() = scope.launch(block = InfoMenuBlock(drawerState)).let { }
}
