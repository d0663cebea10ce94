// Stand-in for Google Maps: a map without tiles that keeps its camera target.
package com.google.android.gms.maps

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(internal val target: LatLng)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng)
}

class GoogleMap internal constructor(private val myLocationButton: View) {
    private val uiSettings = UiSettings()
    private var target = LatLng(0.0, 0.0)
    private var cameraIdleListener: OnCameraIdleListener? = null

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    class UiSettings {
        var isMyLocationButtonEnabled = false
        fun setAllGesturesEnabled(enabled: Boolean) {}
    }

    fun getUiSettings() = uiSettings
    /**
     * Both do nothing here; Google Maps switches tiles and clears markers and overlays.
     */
    fun setMapType(type: Int) {}
    fun clear() {}
    fun getCameraPosition() = CameraPosition(target)
    fun setOnCameraIdleListener(listener: OnCameraIdleListener) { cameraIdleListener = listener }

    // A user's pan moves the camera too.
    fun moveCamera(update: CameraUpdate) {
        target = update.target
        Handler(Looper.getMainLooper()).post { cameraIdleListener?.onCameraIdle() }
    }

    fun setMyLocationEnabled(enabled: Boolean) {
        if (enabled && listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).none { myLocationButton.context.checkSelfPermission(it) == PERMISSION_GRANTED })
            throw SecurityException("no location permission")
        // Ignores isMyLocationButtonEnabled; Google Maps shows the button only when that setting
        // and the layer are both on.
        myLocationButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class SupportMapFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = RelativeLayout(inflater.context)
        layout.addView(View(inflater.context).apply { id = 1 }, RelativeLayout.LayoutParams(-1, -1))
        val params = RelativeLayout.LayoutParams(-2, -2)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layout.addView(Button(inflater.context).apply { id = 2; text = "My location"; visibility = View.GONE }, params)
        return layout
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        // requireView throws before onCreateView runs; Google Maps accepts getMapAsync earlier and
        // calls back once ready.
        val map = GoogleMap(requireView().findViewById(2))
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
