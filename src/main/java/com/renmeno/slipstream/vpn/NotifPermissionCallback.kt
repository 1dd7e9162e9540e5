package com.renmeno.slipstream.vpn

import androidx.activity.result.ActivityResultCallback

/**
 * One stateless instance serves every request, as the grant result changes nothing.
 */
internal object NotifPermissionCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        // The permission result is ignored.
    }
}
