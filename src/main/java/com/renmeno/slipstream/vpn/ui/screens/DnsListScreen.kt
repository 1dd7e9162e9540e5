/*
 * Edits the saved resolver list. The entered address is trimmed and added, and each row's delete
 * button removes one entry. Every change is written to preferences and to screen state together.
 * Preferences are read only once; after that the screen relies on its own state.
 */
package com.renmeno.slipstream.vpn.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.renmeno.slipstream.vpn.MainActivity
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage

// The resolvers live where connectWithConfig reads them: the "dns_list" set in the "vpn" preferences.
@Composable
fun DnsListScreen(activity: MainActivity, menu: () -> Unit) = ScreenFrame(DrawerPage.DNS.title, menu) {
    val prefs = remember { activity.getSharedPreferences("vpn", Context.MODE_PRIVATE) }
    // Loaded once. save then replaces it with a new set built with + or -, so the set that
    // preferences returned is not altered.
    var resolvers by remember { mutableStateOf(prefs.getStringSet("dns_list", emptySet()).orEmpty()) }
    // The typed text survives rotation; the error message does not.
    var entry by rememberSaveable { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // apply() writes in the background, while the state update redraws the list at once.
    val save = { set: Set<String> ->
        prefs.edit().putStringSet("dns_list", set).apply()
        resolvers = set
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(entry, { entry = it }, Modifier.weight(1f), label = { Text("Resolver") }, singleLine = true)
        Button({
            if (entry.isBlank()) {
                message = "Enter a resolver address"
            } else {
                save(resolvers + entry.trim())
                entry = ""
                message = null
            }
        }) { Text("Add") }
    }
    message?.let { Text(it) }
    resolvers.sorted().forEach { resolver ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(resolver, Modifier.weight(1f))
            IconButton({ save(resolvers - resolver) }) { Icon(Icons.Filled.Delete, "Remove $resolver") }
        }
    }
}
