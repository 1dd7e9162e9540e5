// Stands in for the phone's side of VpnService.Builder, which Robolectric lacks: the phone checks that
// an excluded app is installed (Robolectric has no package service for it), and establish(), null under
// Robolectric, hands back a descriptor, as a phone does once the interface is up.
package com.renmeno.slipstream.vpn

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder =
        builder.also { RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0) }

    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
