package com.fondesa.kpermissions.builder

import android.content.Context
import android.os.Build
import com.fondesa.kpermissions.request.PermissionRequest
import com.fondesa.kpermissions.request.manifest.ManifestPermissionRequest
import com.fondesa.kpermissions.request.runtime.RuntimePermissionHandlerProvider
import com.fondesa.kpermissions.request.runtime.RuntimePermissionRequest
import com.fondesa.kpermissions.request.runtime.nonce.PermissionNonceGenerator

/**
 * Builds a [PermissionRequest] instance.
 * If the Api of the device is 23 or bigger, a runtime permission request will be used.
 * Otherwise, a compat request bound to the [context] will be used.
 *
 * @property context the context bound to the permission request.
 */
class CompatPermissionRequestBuilder internal constructor(private val context: Context) : BasePermissionRequestBuilder() {
    /**
     * Runtime permission requests exist from API 23; below it permissions are granted at install
     * time, so the context-bound request is used instead. The handler provider is only consulted
     * on the API 23 branch.
     */
    override fun createRequest(permissions: Array<out String>,
                               nonceGenerator: PermissionNonceGenerator,
                               runtimeHandlerProvider: RuntimePermissionHandlerProvider): PermissionRequest =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) RuntimePermissionRequest(permissions, nonceGenerator, runtimeHandlerProvider.provideHandler())
            else ManifestPermissionRequest(context, permissions)
}
