/*
 * Shows the VPN state above the log lines, in the list's own order.
 */
package com.renmeno.slipstream.vpn.ui.screens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.renmeno.slipstream.vpn.VpnUiState
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage

// logs holds the newest line at index 0, so the newest is shown first.
@Composable
fun LogsScreen(menu: () -> Unit, state: VpnUiState, statusReason: String?, logs: List<String>) =
    ScreenFrame(DrawerPage.LOGS.title, menu) {
        StatusText(state, statusReason)
        // LazyColumn composes only the visible rows, so a list of hundreds of lines stays cheap.
        LazyColumn { items(logs) { Text(it, style = MaterialTheme.typography.bodySmall) } }
    }
