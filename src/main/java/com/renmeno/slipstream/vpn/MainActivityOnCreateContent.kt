/*
 * Builds the app's root Compose UI and the helpers its screens call to talk to the VPN service.
 * The composable remembers the VPN state, status reason, log list, drawer state and current page,
 * and hands them to two once-only effects and to action objects built for each screen. The drawer
 * page picks one of five screens, each of which gets only the slices of that shared state it
 * needs. Connecting goes from a screen action through connectWithConfig, which may first ask the
 * system for VPN consent, to an explicit intent to SlipstreamVpnService. Disconnecting sends a
 * second intent to the same service and also stops the activity's slipstream instance.
 */
package com.renmeno.slipstream.vpn

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.renmeno.slipstream.vpn.data.SlipstreamConfig
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage
import com.renmeno.slipstream.vpn.ui.screens.DnsListScreen
import com.renmeno.slipstream.vpn.ui.screens.HomeScreen
import com.renmeno.slipstream.vpn.ui.screens.InfoScreen
import com.renmeno.slipstream.vpn.ui.screens.LogsScreen
import com.renmeno.slipstream.vpn.ui.screens.SpeedScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal const val GITHUB_URL = "https://github.example/sample-dev/slipstream-client-android"
internal const val TELEGRAM_URL = "https://t.example/sample-dev"

@Composable
fun MainActivityOnCreateContent(activity: MainActivity) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val vpnState = remember { mutableStateOf(VpnUiState.DISCONNECTED) }
    val statusReason = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the effect is set up once when this content enters composition and
    // disposed only when it leaves.
    DisposableEffect(Unit, VpnDisposeEffect(activity, vpnState, statusReason, scope, snackbarHostState))

    val logs = remember { mutableStateListOf<String>() }

    // Also keyed on Unit: the block starts once and is cancelled only when this content leaves
    // composition.
    LaunchedEffect(Unit, VpnLaunchEffect(activity, scope, logs))

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Reading this state inside the drawer content means a setPage call recomposes just the shown
    // screen.
    val pageState = remember { mutableStateOf(DrawerPage.HOME) }

    Scaffold(snackbarHost = ScaffoldSnackbarHost(snackbarHostState), content = { innerPadding ->
        ModalNavigationDrawer(
            drawerContent = DrawerContent(activity, pageState, scope, drawerState),
            modifier = Modifier.padding(innerPadding),
            drawerState = drawerState,
            content = {
                when (pageOf(pageState)) {
                    DrawerPage.HOME -> HomeScreen(
                        activity = activity,
                        menu = HomeMenuAction(scope, drawerState),
                        state = vpnState.value,
                        statusReason = statusReason.value,
                        connect = ConnectAction(vpnState, activity, scope, logs),
                        stop = DisconnectAction(vpnState, activity, scope, logs),
                        log = AddLogAction(scope, logs),
                        alert = AlertAction(scope, snackbarHostState),
                    )

                    DrawerPage.SPEED -> SpeedScreen(
                        menu = SpeedMenuAction(scope, drawerState),
                        running = vpnState.value == VpnUiState.CONNECTED,
                    )

                    DrawerPage.LOGS -> LogsScreen(
                        menu = LogsMenuAction(scope, drawerState),
                        state = vpnState.value,
                        statusReason = statusReason.value,
                        logs = logs,
                    )

                    DrawerPage.DNS -> DnsListScreen(
                        activity = activity,
                        menu = DnsMenuAction(scope, drawerState),
                    )

                    DrawerPage.INFO -> InfoScreen(
                        menu = InfoMenuAction(scope, drawerState),
                        githubUrl = GITHUB_URL,
                        telegramUrl = TELEGRAM_URL,
                    )
                }
            },
        )
    })
}

/**
 * showSnackbar suspends until the snackbar is dismissed or times out, so it is launched rather
 * than awaited, and callers return at once.
 */
internal fun alert(scope: CoroutineScope, state: SnackbarHostState, message: String) {
    scope.launch { state.showSnackbar(message, withDismissAction = true) }
}

internal fun setPage(pageState: MutableState<DrawerPage>, page: DrawerPage) {
    pageState.value = page
}

internal fun pageOf(pageState: MutableState<DrawerPage>): DrawerPage = pageState.value

// Newest entries go first; once over 1000 entries, the oldest 200 are dropped.
internal fun addLog(scope: CoroutineScope, logs: SnapshotStateList<String>, rawMessage: String) {
    scope.launch {
        // The trim runs before the insert, so the list can reach 1001 entries; the next call cuts
        // it to 801 and then adds one, giving 802.
        if (logs.size > 1000) logs.removeRange(logs.size - 200, logs.size)
        logs.add(0, rawMessage)
    }
}

/**
 * Starts the VPN service with the given config and the DNS resolvers saved in preferences;
 * setState gets CONNECTING only once the start actually runs.
 */
internal fun connectWithConfig(
    activity: MainActivity,
    scope: CoroutineScope,
    logs: SnapshotStateList<String>,
    config: SlipstreamConfig,
    setState: (VpnUiState) -> Unit,
) {
    // Returns null when VPN consent is already granted; otherwise it returns the system consent
    // intent.
    val prepareIntent = VpnService.prepare(activity)

    val start = {
        val prefs = activity.getSharedPreferences("vpn", Context.MODE_PRIVATE)
        val resolverList = prefs.getStringSet("dns_list", emptySet())?.toList().orEmpty()

        val serviceIntent = Intent(activity, SlipstreamVpnService::class.java).apply {
            action = "com.renmeno.slipstream.vpn.CONNECT"
            // Domain and username are trimmed, but the password is sent as typed.
            putExtra("domain", config.domain.trim())
            putExtra("socks5_auth_enabled", config.socksAuthEnabled)
            putExtra("socks5_auth_username", config.username.trim())
            putExtra("socks5_auth_password", config.password)
            putExtra(SlipstreamVpnService.EXTRA_RESOLVER_LIST, resolverList.toTypedArray())
        }
        setState(VpnUiState.CONNECTING)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(serviceIntent)
        else activity.startService(serviceIntent)
        addLog(scope, logs, "VPN start requested with DNS: $resolverList")
    }

    // VPN permission not yet granted: defer the start until the prepare result arrives.
    if (prepareIntent != null) {
        // The start lambda and the state setter are kept on the activity while the consent dialog
        // is shown.
        activity.pendingStart = start
        activity.pendingStateSetter = setState
        activity.vpnPrepare.launch(prepareIntent)
    } else start()
}

internal fun disconnect(activity: MainActivity, scope: CoroutineScope, logs: SnapshotStateList<String>, setState: (VpnUiState) -> Unit) {
    // The UI moves to DISCONNECTING before the intent is sent, so the screens update at once.
    setState(VpnUiState.DISCONNECTING)
    val i = Intent(activity, SlipstreamVpnService::class.java).apply { action = "com.renmeno.slipstream.vpn.DISCONNECT" }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(i) else activity.startService(i)
    // This call runs after the stop intent is sent and is skipped when slipstream is null.
    activity.slipstream?.stopSlipstream()
    addLog(scope, logs, "VPN stop requested.")
}
