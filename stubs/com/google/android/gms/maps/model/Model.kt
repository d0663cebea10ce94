// Stand-in for Google Maps' model classes.
package com.google.android.gms.maps.model

/**
 * Values are stored as given, unlike Google Maps' LatLng, which clamps latitude to -90..90 and
 * wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class CameraPosition(val target: LatLng)

class MarkerOptions
