/*
 * Collects the domain and an optional SOCKS5 login, and shows one button that fits the VPN state.
 * The button is Connect when idle or after an error, Stop while connecting or connected, and
 * absent while disconnecting. Connect only builds a SlipstreamConfig and passes it to the caller's
 * connect; the screen itself starts nothing.
 */
package com.renmeno.slipstream.vpn.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.renmeno.slipstream.vpn.MainActivity
import com.renmeno.slipstream.vpn.VpnUiState
import com.renmeno.slipstream.vpn.data.SlipstreamConfig
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage

@Composable
fun HomeScreen(
    activity: MainActivity,
    menu: () -> Unit,
    state: VpnUiState,
    statusReason: String?,
    connect: (SlipstreamConfig) -> Unit,
    stop: () -> Unit,
    log: (String) -> Unit,
    alert: (String) -> Unit,
) = ScreenFrame(DrawerPage.HOME.title, menu) {
    // rememberSaveable keeps these values, the password included, across rotation.
    var domain by rememberSaveable { mutableStateOf("") }
    var socksAuth by rememberSaveable { mutableStateOf(false) }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    OutlinedTextField(domain, { domain = it }, Modifier.fillMaxWidth(), label = { Text("Domain") }, singleLine = true)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("SOCKS5 authentication", Modifier.weight(1f))
        Switch(socksAuth, { socksAuth = it })
    }
    // The fourth argument is enabled. The fields lock while the switch is off, but their text is
    // kept and is still passed in the config.
    OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), socksAuth, label = { Text("Username") }, singleLine = true)
    OutlinedTextField(
        password, { password = it }, Modifier.fillMaxWidth(), socksAuth, label = { Text("Password") },
        visualTransformation = PasswordVisualTransformation(), singleLine = true,
    )
    StatusText(state, statusReason)
    when (state) {
        VpnUiState.DISCONNECTED, VpnUiState.ERROR -> Button({
            if (domain.isBlank()) {
                alert("Enter a domain first")
            } else {
                // Only the log line is trimmed; the config carries the domain as typed.
                log("Connecting to ${domain.trim()}")
                connect(SlipstreamConfig(domain, socksAuth, username, password))
            }
        }) { Text("Connect") }
        // Stop is offered while connecting too, so a pending connection can be abandoned.
        VpnUiState.CONNECTING, VpnUiState.CONNECTED -> Button(stop) { Text("Stop") }
        // With no button here, no second request can be sent until the next status changes the
        // state.
        VpnUiState.DISCONNECTING -> {}
    }
}
