package com.renmeno.slipstream.vpn

// Diese Klasse wird für die Verwaltung des UI-Status des VPNs verwendet.
enum class VpnUiState { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, ERROR }
