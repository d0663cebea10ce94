// Stand-in for the Places SDK's place.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(private val name: String, private val latLng: LatLng) {
    enum class Field { ID, NAME, LAT_LNG }

    /**
     * The id is built from the coordinates here, not a Places place ID.
     */
    fun getId() = "${latLng.latitude},${latLng.longitude}"
    fun getName() = name
    fun getLatLng() = latLng
}
