package com.renmeno.slipstream.vpn

// This class holds the VPN state that the UI shows.
enum class VpnUiState { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, ERROR }
