/*
 * Starts and ends the VPN on intents from the app. CONNECT builds a tun interface that captures
 * all IPv4 traffic and hands its descriptor, with the domain, resolvers and SOCKS5 login taken
 * from the intent's extras, to a Slipstream engine. DISCONNECT and every failure go through stop,
 * which tears both down and reports the end state. The UI learns of progress only through log and
 * status broadcasts.
 */
package com.renmeno.slipstream.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import java.net.InetAddress

// Runs the tunnel engine on the VPN interface; state and log lines go to the UI as broadcasts to this app.
class SlipstreamVpnService : VpnService() {
    private var tun: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Both actions come through startForegroundService, and each such start must go foreground.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, "vpn")
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        startForeground(1, builder.setSmallIcon(R.drawable.ic_vpn_notification)
            .setContentTitle(getString(R.string.app_name)).setContentText("VPN is running").build())
        when (intent?.action) {
            "com.renmeno.slipstream.vpn.CONNECT" -> connect(intent)
            "com.renmeno.slipstream.vpn.DISCONNECT" -> stop(VpnUiState.DISCONNECTED, null)
        }
        // The system does not recreate the service after killing it; only a new start from the app
        // brings it back.
        return START_NOT_STICKY
    }

    private fun connect(intent: Intent) {
        val domain = intent.getStringExtra("domain").orEmpty()
        val resolvers = intent.getStringArrayExtra(EXTRA_RESOLVER_LIST).orEmpty().toList()
        log("Connecting to $domain through $resolvers")
        if (resolvers.isEmpty()) return stop(VpnUiState.ERROR, "No DNS resolvers saved")
        // The /0 route sends all IPv4 traffic into the interface, and excluding this app keeps the
        // app's own traffic off the tunnel, so that traffic does not loop back into it.
        // establish() gives null when the interface can't be made.
        tun = Builder()
            .addAddress(InetAddress.getByName("10.0.0.2"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDisallowedApplication(packageName)
            .establish() ?: return stop(VpnUiState.ERROR, "The VPN interface could not be established")
        // The engine gets only the raw descriptor number; tun keeps ownership, and stop closes it
        // after the engine has stopped.
        slipstream = Slipstream(::log).apply {
            startSlipstream(
                domain,
                resolvers,
                intent.getBooleanExtra("socks5_auth_enabled", false),
                intent.getStringExtra("socks5_auth_username").orEmpty(),
                intent.getStringExtra("socks5_auth_password").orEmpty(),
                tun!!.fd,
            )
        }
        status(VpnUiState.CONNECTED, null)
    }

    private fun stop(state: VpnUiState, reason: String?) {
        // The engine stops first, while the descriptor it was given is still open; nulling both
        // lets a later stop skip them.
        slipstream?.stopSlipstream()
        slipstream = null
        tun?.close()
        tun = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        // A null reason, as on DISCONNECT, logs a default line and sends a status without a
        // reason.
        log(reason ?: "VPN stopped")
        status(state, reason)
    }

    /**
     * setPackage limits delivery to this app's own receivers.
     */
    private fun log(line: String) = sendBroadcast(Intent(ACTION_LOG).setPackage(packageName).putExtra("line", line))

    private fun status(state: VpnUiState, reason: String?) = sendBroadcast(
        Intent(ACTION_STATUS).setPackage(packageName).putExtra("state", state.name).putExtra("reason", reason)
    )

    companion object {
        const val EXTRA_RESOLVER_LIST = "resolver_list"
        const val ACTION_STATUS = "com.renmeno.slipstream.vpn.STATUS"
        const val ACTION_LOG = "com.renmeno.slipstream.vpn.LOG"

        // The engine of the running service; null when none runs.
        var slipstream: Slipstream? = null
    }
}
