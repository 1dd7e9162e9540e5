package com.renmeno.slipstream.vpn.ui.nav

// The pages that the drawer switches between, with the titles it shows.
enum class DrawerPage(val title: String) {
    HOME("Home"),
    SPEED("Speed"),
    LOGS("Logs"),
    DNS("DNS resolvers"),
    INFO("Info"),
}
