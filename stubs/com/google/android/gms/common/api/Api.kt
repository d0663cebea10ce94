// Stand-in for Play services' API client: it connects at once.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

data class Status(val statusCode: Int, val statusMessage: String?)

class GoogleApiClient private constructor(internal val context: Context, private val callbacks: List<ConnectionCallbacks>) {
    var isConnected = false
        private set

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    fun connect() {
        if (isConnected) return
        // Connects at once and never fails, and failure listeners are dropped; in Play services,
        // connecting is asynchronous and can fail.
        isConnected = true
        Handler(Looper.getMainLooper()).post { callbacks.forEach { it.onConnected(null) } }
    }

    fun disconnect() {
        isConnected = false
    }

    class Builder(private val context: Context) {
        private val callbacks = ArrayList<ConnectionCallbacks>()
        fun addConnectionCallbacks(listener: ConnectionCallbacks) = apply { callbacks.add(listener) }
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this
        fun addApi(api: Any) = this
        fun build() = GoogleApiClient(context, callbacks)
    }
}
