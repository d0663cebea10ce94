// Stand-in for the Places SDK: it keeps whether it was initialised.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    private var initialized = false

    fun isInitialized() = initialized

    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    /**
     * Returns no client here, unlike the Places SDK, which returns a PlacesClient; both throw if
     * not initialised.
     */
    fun createClient(context: Context) = check(initialized) { "Places must be initialized first" }
}
