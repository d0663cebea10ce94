// Stand-in for the Places autocomplete widget: a search box that looks places up with Android's Geocoder.
package com.google.android.libraries.places.widget

import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import java.io.IOException

class AutocompleteSupportFragment : Fragment() {
    private var listener: PlaceSelectionListener? = null

    /**
     * Ignored here: name and coordinates are always set, while the Places SDK returns only the
     * requested fields.
     */
    fun setPlaceFields(fields: List<Place.Field>) = this
    fun setOnPlaceSelectedListener(listener: PlaceSelectionListener) = apply { this.listener = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val search = EditText(inflater.context)
        search.hint = "Search a place"
        search.isSingleLine = true
        search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        search.setOnEditorActionListener { view, _, _ -> search(view.text.toString()); true }
        return search
    }

    private fun search(query: String) {
        val listener = listener ?: return
        try {
            // Selects the first Geocoder match directly, with no prediction list to pick from.
            val address = Geocoder(requireContext()).getFromLocationName(query, 1)?.firstOrNull()
            if (address == null) listener.onError(Status(1, "No place found for $query"))
            else listener.onPlaceSelected(Place(address.featureName ?: query, LatLng(address.latitude, address.longitude)))
        } catch (e: IOException) {
            listener.onError(Status(2, e.message))
        }
    }
}
