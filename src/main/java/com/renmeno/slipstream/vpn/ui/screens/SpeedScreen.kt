/*
 * Shows download and upload rates while the VPN runs, taken from device-wide byte counters rather
 * than only the tunnel's.
 */
package com.renmeno.slipstream.vpn.ui.screens

import android.net.TrafficStats
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage
import kotlinx.coroutines.delay

@Composable
fun SpeedScreen(menu: () -> Unit, running: Boolean) = ScreenFrame(DrawerPage.SPEED.title, menu) {
    var rates by remember { mutableStateOf(0L to 0L) }
    // Samples the device's byte counters once a second, only while the VPN runs.
    LaunchedEffect(running) {
        // running is the effect key, so a change cancels the old loop; when running is false,
        // nothing samples.
        if (!running) return@LaunchedEffect
        var rx = TrafficStats.getTotalRxBytes()
        var tx = TrafficStats.getTotalTxBytes()
        while (true) {
            delay(1000)
            val newRx = TrafficStats.getTotalRxBytes()
            val newTx = TrafficStats.getTotalTxBytes()
            // Counters going from 10000 to 12048 give 2048 bytes in that second, which is shown as
            // 2.0 KB/s.
            rates = (newRx - rx) to (newTx - tx)
            rx = newRx
            tx = newTx
        }
    }
    if (running) {
        Text("Download: ${formatRate(rates.first)}")
        Text("Upload: ${formatRate(rates.second)}")
    } else {
        Text("VPN is not connected")
    }
}

/**
 * Below 1024 it shows whole bytes, below 1048576 KB with one decimal, and otherwise MB. For
 * example, 512 gives "512 B/s" and 2048 gives "2.0 KB/s".
 */
internal fun formatRate(bytesPerSecond: Long): String = when {
    bytesPerSecond < 1024 -> "$bytesPerSecond B/s"
    bytesPerSecond < 1024 * 1024 -> "%.1f KB/s".format(bytesPerSecond / 1024.0)
    else -> "%.1f MB/s".format(bytesPerSecond / (1024.0 * 1024))
}
