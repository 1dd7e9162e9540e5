/*
 * Drives MainActivity under Robolectric through the drawer, the DNS list, connecting, stopping,
 * and the logs and speed pages. Service starts are captured as intents and then run by hand with
 * Robolectric.buildService, so each test decides when the service handles a request.
 * ShadowVpnBuilder lets the interface be established, and ShadowVpnService.setPrepareResult
 * decides whether VPN consent is already given.
 */
package com.renmeno.slipstream.vpn

import android.Manifest
import android.content.Intent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage
import com.renmeno.slipstream.vpn.ui.nav.DrawerPage.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Each read takes the next queued service intent, or null when there is none, so two reads can
     * give different results.
     */
    private val started get() = shadowOf(rule.activity).nextStartedService

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    private fun shown(text: String) = rule.onNodeWithText(text).assertIsDisplayed()

    private fun open(page: DrawerPage) {
        rule.onNodeWithContentDescription("Menu").performClick()
        // Matching the title together with a click action picks the drawer item, not the top bar's
        // title text.
        rule.onNode(hasText(page.title) and hasClickAction()).performClick()
    }

    private fun tapConnect(granted: Boolean = true) {
        // A null prepare result means consent is already given, so the app goes straight to
        // starting the service.
        if (granted) ShadowVpnService.setPrepareResult(null)
        type("Domain", " tunnel.example ")
        tap("Connect")
    }

    /**
     * Runs the captured intent through onCreate and onStartCommand with startId 1, then waits for
     * the broadcasts to reach the UI.
     */
    private fun connect() = Robolectric.buildService(SlipstreamVpnService::class.java, started).create().startCommand(0, 1)
        .also { rule.waitForIdle() }

    private fun connectWithResolvers() = rule.activity.getSharedPreferences("vpn", 0).edit()
        .putStringSet("dns_list", setOf("127.0.0.1", "127.0.0.53")).commit().let { tapConnect(); connect() }

    @Test
    fun startsOnHomeAndTheDrawerOpensEveryPage() {
        shown("Connect")
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(rule.activity).lastRequestedPermission.requestedPermissions[0])
        mapOf(SPEED to "VPN is not connected", LOGS to "State: DISCONNECTED", DNS to "Add", INFO to "GitHub: $GITHUB_URL", HOME to "Connect")
            .forEach { (page, text) ->
                open(page)
                shown(text)
                // The drawer item named exactly Telegram must be hidden after each page opens,
                // which shows that choosing a page closes the drawer.
                rule.onNode(hasText("Telegram") and hasClickAction()).assertIsNotDisplayed()
            }
    }

    @Test
    fun drawerAndInfoLinksOpenTheirUrls() {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNode(hasText("GitHub") and hasClickAction()).performClick()
        open(INFO)
        tap("Telegram: $TELEGRAM_URL")
        // nextStartedActivity gives the most recent intent first, so Telegram, opened last, comes
        // before GitHub.
        listOf(TELEGRAM_URL, GITHUB_URL).forEach {
            val intent = shadowOf(rule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to it, intent.action to intent.dataString)
        }
    }

    @Test
    fun dnsScreenAddsRemovesAndRefusesBlankEntries() {
        open(DNS)
        // The first entry is saved trimmed, the second as typed, and the blank third raises the
        // message.
        listOf(" 127.0.0.1 ", "127.0.0.53", "  ").forEach { type("Resolver", it); tap("Add") }
        shown("Enter a resolver address")
        rule.onNodeWithContentDescription("Remove 127.0.0.53").performClick()
        open(HOME)
        tapConnect()
        assertArrayEquals(arrayOf("127.0.0.1"), started.getStringArrayExtra(SlipstreamVpnService.EXTRA_RESOLVER_LIST))
    }

    @Test
    fun connectStartsTheServiceWhichRunsTheEngine() {
        // The SOCKS5 switch is the only toggleable node; it must be on, or the login fields stay
        // disabled.
        rule.onNode(isToggleable()).performClick()
        type("Username", " user ")
        type("Password", "secret")
        val service = connectWithResolvers().get()
        shown("State: CONNECTED")
        assertEquals(R.drawable.ic_vpn_notification, shadowOf(service).lastForegroundNotification.smallIcon.resId)
        with(rule.activity.slipstream!!) {
            // Set order is not fixed, so the resolvers are sorted before comparing.
            assertEquals(listOf("tunnel.example", listOf("127.0.0.1", "127.0.0.53"), true, "user", "secret", true),
                listOf(domain, resolvers.sorted(), socksAuthEnabled, username, password, running))
        }
    }

    @Test
    fun stopStopsTheEngineAndTheService() {
        val service = connectWithResolvers()
        val engine = rule.activity.slipstream!!
        tap("Stop")
        // The test expects the engine to stop at the tap, before the service handles the
        // DISCONNECT start with startId 2.
        shown("State: DISCONNECTING")
        assertFalse(engine.running)
        service.withIntent(started).startCommand(0, 2)
        rule.waitForIdle()
        shown("State: DISCONNECTED")
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(rule.activity.slipstream)
    }

    @Test
    fun blankDomainAlertsAndStartsNothing() {
        tap("Connect")
        shown("Enter a domain first")
        assertNull(started)
    }

    @Test
    fun noSavedResolversEndsInErrorWithTheReason() {
        tapConnect()
        connect()
        shown("State: ERROR")
        // The reason appears twice: once in the status line and once in the error alert.
        assertEquals(2, rule.onAllNodesWithText("No DNS resolvers saved").fetchSemanticsNodes().size)
    }

    @Test
    fun refusedVpnPermissionEndsInError() {
        tapConnect(granted = false)
        // Result code 0 is RESULT_CANCELED, which stands for the user refusing the consent dialog.
        shadowOf(rule.activity).run { receiveResult(nextStartedActivityForResult.intent, 0, null) }
        shown("State: ERROR")
        assertNull(started)
    }

    @Test
    fun logsShowTheAppAndServiceLinesNewestFirst() {
        connectWithResolvers()
        tap("Stop")
        open(LOGS)
        val lines = screenTexts(rule)
        // Newest first: the engine's stop line, then the stop request, then the engine's start
        // line; the app's own connect line sits further down.
        assertEquals(listOf("Tunnel engine stopped", "VPN stop requested.", "Tunnel engine running for tunnel.example"), lines.subList(2, 5))
        assertEquals("Connecting to tunnel.example", lines[7])
    }

    @Test
    fun addLogPutsTheNewestFirstAndDropsTheOldest200PastAThousand() {
        val logs = mutableStateListOf<String>()
        // Unconfined runs anything launched in the scope at once on this thread, so the list is
        // complete when repeat ends.
        repeat(1002) { addLog(CoroutineScope(Dispatchers.Unconfined), logs, "$it") }
        // The expected trace adds 0..1001. Adding 1000 makes 1001 lines, past a thousand, so
        // 0..199 are dropped and 801 remain. Adding 1001 then makes 802, with 1001 newest and 200
        // oldest.
        assertEquals(listOf(802, "1001", "200"), listOf(logs.size, logs.first(), logs.last()))
    }

    @Test
    fun speedShowsTheRatesWhileConnected() {
        connectWithResolvers()
        ShadowTrafficStats.setTotalRxBytes(10_000)
        ShadowTrafficStats.setTotalTxBytes(5_000)
        open(SPEED)
        rule.mainClock.autoAdvance = false
        // With the clock paused, this frame starts sampling from 10000 and 5000; 1000 ms later the
        // deltas of 2048 and 512 bytes are shown.
        rule.mainClock.advanceTimeByFrame()
        ShadowTrafficStats.setTotalRxBytes(12_048)
        ShadowTrafficStats.setTotalTxBytes(5_512)
        rule.mainClock.advanceTimeBy(1_000)
        rule.mainClock.advanceTimeByFrame()
        shown("Download: 2.0 KB/s")
        shown("Upload: 512 B/s")
    }
}
