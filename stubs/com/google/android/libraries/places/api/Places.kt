// Stand-in for the Places SDK: it keeps whether it was initialised.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    private var initialized = false

    @JvmStatic
    fun isInitialized() = initialized

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    @JvmStatic
    fun createClient(context: Context) = check(initialized) { "Places must be initialized first" }
}
