package com.renmeno.slipstream.vpn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Drawer entry that hands url to whichever app handles ACTION_VIEW for it, instead of switching
 * screens inside this app.
 */
@Composable
private fun DrawerLinkItem(
    title: String,
    subtitle: String,
    icon: ImageVector,
    url: String,
    context: android.content.Context
) {
    // Never drawn as the current destination, since selected is fixed to false.
    NavigationDrawerItem(
        label = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title stacked above a smaller bodySmall subtitle, both start-aligned.
                Text(title)
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
        },
        selected = false,
        onClick = {
            val uri = android.net.Uri.parse(url)
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
            // Failures to open the link are ignored
            runCatching { context.startActivity(intent) }
        },
        icon = { Icon(icon, null) }
    )
}
