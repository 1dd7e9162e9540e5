/*
 * Hosts the app's Compose UI and handles the result of the system VPN consent screen. On Android
 * 13 and later, onCreate first asks for the notification permission, then sets the content. Code
 * that needs consent stores pendingStart and pendingStateSetter, then launches vpnPrepare; its
 * callback runs one of them and clears both. DrawerContent and ScaffoldSnackbarHost return
 * composable lambdas. The drawer switches pages through pageState and opens outside links with an
 * ACTION_VIEW intent.
 */
package com.renmeno.slipstream.vpn

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector

class MainActivity : ComponentActivity() {
    // Kept while the VPN permission dialog is open; both are cleared once it answers.
    var pendingStart: (() -> Unit)? = null
    var pendingStateSetter: ((VpnUiState) -> Unit)? = null

    /**
     * This is registered as a property initializer, so it is registered during construction,
     * before the activity starts, as the Activity Result API requires.
     */
    val vpnPrepare = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any result code other than RESULT_OK reports ERROR, for example RESULT_CANCELED when the
        // user declines. If the matching callback is null, nothing runs.
        if (it.resultCode == RESULT_OK) pendingStart?.invoke() else pendingStateSetter?.invoke(VpnUiState.ERROR)
        // Both are cleared so that a later result cannot run an earlier, stale start.
        pendingStart = null
        pendingStateSetter = null
    }

    // The tunnel engine that the running service holds; null when none runs.
    val slipstream: Slipstream? get() = SlipstreamVpnService.slipstream

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request is sent each time onCreate runs, and the grant or denial goes to
            // NotifPermissionCallback.
            registerForActivityResult(ActivityResultContracts.RequestPermission(), NotifPermissionCallback)
                .launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent { MaterialTheme { MainActivityOnCreateContent(this) } }
    }
}

/**
 * The host is returned as a lambda so it can be passed in as a composable slot.
 */
internal fun ScaffoldSnackbarHost(state: SnackbarHostState): @Composable () -> Unit = { SnackbarHost(state) }

/**
 * The drawer: one item per page (a tap shows it and closes the drawer), then the two links.
 */
internal fun DrawerContent(
    activity: MainActivity,
    pageState: MutableState<DrawerPage>,
    scope: CoroutineScope,
    drawerState: DrawerState,
): @Composable () -> Unit = {
    ModalDrawerSheet {
        Text(stringResource(R.string.app_name), Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
        // There is one item per DrawerPage constant, in declaration order. close() is a suspend
        // function, so it is launched in scope.
        DrawerPage.entries.forEach { page ->
            NavigationDrawerItem(
                label = { Text(page.title) },
                selected = pageOf(pageState) == page,
                onClick = {
                    setPage(pageState, page)
                    scope.launch { drawerState.close() }
                },
            )
        }
        // The link items pass selected = false, so they are never highlighted.
        DrawerLinkItem("GitHub", "Source code", Icons.Filled.Share, GITHUB_URL, activity)
        DrawerLinkItem("Telegram", "News and support", Icons.AutoMirrored.Filled.Send, TELEGRAM_URL, activity)
    }
}

@Composable
private fun DrawerLinkItem(
    title: String,
    subtitle: String,
    icon: ImageVector,
    url: String,
    context: android.content.Context
) {
    NavigationDrawerItem(
        label = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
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
