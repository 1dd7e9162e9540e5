/*
 * Shows the app name and one button per link; a tap asks the system to open the URL in whatever
 * app handles it.
 */
package com.renmeno.slipstream.vpn.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.renmeno.slipstream.vpn.R
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage

@Composable
fun InfoScreen(menu: () -> Unit, githubUrl: String, telegramUrl: String) = ScreenFrame(DrawerPage.INFO.title, menu) {
    // The context is captured here so the click handler can start the view activity.
    val context = LocalContext.current
    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
    listOf("GitHub" to githubUrl, "Telegram" to telegramUrl).forEach { (name, url) ->
        // Failures to open the link are ignored, as in the drawer.
        TextButton({ runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }) {
            // The label joins name and URL, for example "Telegram: " followed by the URL, and
            // tests tap this exact text.
            Text("$name: $url")
        }
    }
}
