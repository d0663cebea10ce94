/*
 * Reports whether location is on: true when either the GPS or the network provider is enabled, and
 * false only when both are off.
 */
package com.obrirel.quickstoregroceryshoppingapp.utils

import android.content.Context
import android.location.LocationManager

class AppUtils {

    object LocationConstants {

        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }
}
