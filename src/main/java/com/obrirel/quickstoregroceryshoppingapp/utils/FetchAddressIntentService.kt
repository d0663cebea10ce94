/*
 * Reverse-geocodes one Location on the IntentService worker thread. It replies through the
 * caller's ResultReceiver with SUCCESS_RESULT and four address fields, or with FAILURE_RESULT and
 * a message.
 */
package com.obrirel.quickstoregroceryshoppingapp.utils

import android.app.IntentService
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import java.io.IOException

// Sends the ResultReceiver the address of the Location, under the keys AddressResultReceiver reads.
class FetchAddressIntentService : IntentService("FetchAddressIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        // Without a receiver or a location extra, the intent is dropped and no reply is ever sent.
        val receiver = intent?.getParcelableExtra<ResultReceiver>("com.obrirel.laundrysalon.RECEIVER") ?: return
        val location = intent.getParcelableExtra<Location>("com.obrirel.laundrysalon.LOCATION_DATA_EXTRA") ?: return
        val address = try {
            // Asks for at most one result; a null list, an empty list and an IOException all give
            // null, so each leads to the failure reply.
            Geocoder(this).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        val resultData = Bundle()
        if (address == null) {
            resultData.putString("com.obrirel.laundrysalon.RESULT_DATA_KEY", "No address found")
            receiver.send(FAILURE_RESULT, resultData)
            return
        }
        resultData.putString("com.obrirel.laundrysalon.RESULT_DATA_KEY", address.getAddressLine(0))
        // These three Address fields may be null, and are then stored as null under their keys.
        resultData.putString("com.obrirel.laundrysalon.LOCATION_DATA_AREA", address.subLocality)
        resultData.putString("com.obrirel.laundrysalon.LOCATION_DATA_CITY", address.locality)
        resultData.putString("com.obrirel.laundrysalon.LOCATION_DATA_STREET", address.thoroughfare)
        receiver.send(SUCCESS_RESULT, resultData)
    }

    companion object {
        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
    }
}
