package com.fondesa.kpermissions.request.runtime

import com.fondesa.kpermissions.request.BasePermissionRequest
import com.fondesa.kpermissions.request.runtime.nonce.PermissionNonceGenerator

/**
 * Definition of a request for Runtime Permissions.
 *
 * @param permissions     permissions for which this request is made.
 * @param permissionNonceGenerator instance used to generate a nonce for the rationale callback.
 * @param handler         component used to handle the permissions requests.
 */
class RuntimePermissionRequest
/**
 * Creates the request.
 *
 * @param permissions     permissions for which this request is made.
 * @param permissionNonceGenerator instance used to generate a nonce for the rationale callback.
 * @param handler         component used to handle the permissions requests.
 */
constructor(
        private val permissions: Array<out String>,
        private val permissionNonceGenerator: PermissionNonceGenerator,
        private val handler: RuntimePermissionHandler) : BasePermissionRequest(), RuntimePermissionHandler.Listener {

    init {
        // Register this request as the handler's listener for its permissions.
        handler.attachListener(permissions, this)
    }

    override fun send() {
        // Forward the action to the handler.
        handler.handleRuntimePermissions(permissions)
    }

    // Each callback returns true only when a listener was set and has been called.
    override fun permissionsAccepted(permissions: Array<out String>): Boolean {
        return invokeOn(acceptedListener) {
            onPermissionsAccepted(permissions)
        }
    }

    override fun permissionsDenied(permissions: Array<out String>): Boolean {
        return invokeOn(deniedListener) {
            onPermissionsDenied(permissions)
        }
    }

    override fun permissionsPermanentlyDenied(permissions: Array<out String>): Boolean {
        return invokeOn(permanentlyDeniedListener) {
            onPermissionsPermanentlyDenied(permissions)
        }
    }

    override fun permissionsShouldShowRationale(permissions: Array<out String>): Boolean {
        return invokeOn(rationaleListener) {
            // The nonce is built from this request's full permissions, not from the subset passed
            // to this callback, which shadows the field.
            onPermissionsShouldShowRationale(permissions, permissionNonceGenerator.generateNonce(handler, this@RuntimePermissionRequest.permissions))
        }
    }

    // Runs the block on the instance when it isn't null and reports whether it ran.
    private inline fun <T> invokeOn(instance: T?, block: T.() -> Unit): Boolean {
        // With no listener set, the block is skipped and false reports the event as unhandled.
        if (instance == null)
            return false
        instance.block()
        return true
    }
}
