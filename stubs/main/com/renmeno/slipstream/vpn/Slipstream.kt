// Stand-in for the tunnel engine: native code (the DNS tunnel and the forwarding from the VPN
// interface to SOCKS5) that can't be had here. It keeps what it is given and logs that it runs and
// stops; it tunnels nothing.
package com.renmeno.slipstream.vpn

class Slipstream(private val log: (String) -> Unit) {
    var domain = ""
    var resolvers = emptyList<String>()
    var socksAuthEnabled = false
    var username = ""
    var password = ""
    var tunFd = -1
    var running = false

    fun startSlipstream(
        domain: String,
        resolvers: List<String>,
        socksAuthEnabled: Boolean,
        username: String,
        password: String,
        tunFd: Int,
    ) {
        this.domain = domain
        this.resolvers = resolvers
        this.socksAuthEnabled = socksAuthEnabled
        this.username = username
        this.password = password
        this.tunFd = tunFd
        running = true
        log("Tunnel engine running for $domain")
    }

    fun stopSlipstream() {
        if (running) log("Tunnel engine stopped")
        running = false
    }
}
