/*
 * Both Geocoder lookups return the shared addresses list whatever coordinates, name or maxResults
 * they get; an empty list means no match.
 */
package com.obrirel.quickstoregroceryshoppingapp

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Gives Android's Geocoder the answers a test sets. */
@Implements(Geocoder::class)
class TestGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) = addresses

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int) = addresses

    companion object {
        var addresses = emptyList<Address>()
    }
}
