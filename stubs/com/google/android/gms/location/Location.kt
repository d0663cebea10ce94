// Stand-in for Play services' fused location API: it hands on to Android's LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.common.api.GoogleApiClient

interface LocationListener {
    fun onLocationChanged(location: Location)
}

class LocationRequest {
    internal var intervalMillis = 0L
    fun setInterval(millis: Long) = apply { intervalMillis = millis }
    fun setFastestInterval(millis: Long) = this
    fun setPriority(priority: Int) = this

    companion object {
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class FusedLocationProviderApi internal constructor() {
    private val forwarders = HashMap<LocationListener, android.location.LocationListener>()

    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest, listener: LocationListener) {
        val forwarder = android.location.LocationListener { listener.onLocationChanged(it) }
        forwarders.put(listener, forwarder)?.let { locationManager(client).removeUpdates(it) }
        // Uses GPS alone and ignores priority and fastest interval, unlike the fused provider,
        // which mixes sources by priority.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, forwarder)
    }

    fun removeLocationUpdates(client: GoogleApiClient, listener: LocationListener) {
        forwarders.remove(listener)?.let { locationManager(client).removeUpdates(it) }
    }

    private fun locationManager(client: GoogleApiClient) =
        client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
}

object LocationServices {
    val API = "LocationServices.API"
    val FusedLocationApi = FusedLocationProviderApi()
}
