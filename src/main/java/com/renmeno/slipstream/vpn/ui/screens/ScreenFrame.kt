/*
 * Gives every drawer page the same layout: a top bar with the title and menu button, then a padded
 * column for the page's content. StatusText is the shared state line.
 */
package com.renmeno.slipstream.vpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renmeno.slipstream.vpn.VpnUiState

/**
 * What every screen shares: a top bar whose menu button opens the drawer, above the screen's content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScreenFrame(title: String, menu: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = { IconButton(menu) { Icon(Icons.Filled.Menu, "Menu") } },
        )
        // Content runs in ColumnScope, so each screen's items stack with 16dp padding and 8dp
        // between them, and they may use weight.
        Column(Modifier.padding(16.dp), Arrangement.spacedBy(8.dp), content = content)
    }
}

@Composable
internal fun StatusText(state: VpnUiState, statusReason: String?) {
    // Prints the enum name, for example "State: CONNECTED"; a reason line follows only when one is
    // set.
    Text("State: ${state.name}")
    statusReason?.let { Text(it) }
}
