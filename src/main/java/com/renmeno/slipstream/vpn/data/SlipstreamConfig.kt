/*
 * Carries the Home screen's domain and SOCKS5 login to connect.
 */
package com.renmeno.slipstream.vpn.data

data class SlipstreamConfig(
    val domain: String,
    val socksAuthEnabled: Boolean,
    val username: String,
    val password: String,
)
