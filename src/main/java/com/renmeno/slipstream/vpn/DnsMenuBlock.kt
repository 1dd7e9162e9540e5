package com.renmeno.slipstream.vpn

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class DnsMenuBlock(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit {
    /**
     * Launch block for DnsMenuAction; open() suspends, so this needs a coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = drawerState.open()
}
