/*
 * Runs ChangeAddressActivity under Robolectric, with TestGeocoder answering every Geocoder lookup,
 * and checks map setup, search, leaving with a selection, the first fix, disabled location,
 * missing Play services, the permission request and the client lifecycle, plus
 * FetchAddressIntentService on its own. onConnected, onMapReady and onCameraIdle arrive through
 * runnables posted to the main looper, so each helper ends with idle() and assertions read state
 * only after that. fix drives the activity through the shadow LocationManager, and search seeds
 * TestGeocoder before typing into the autocomplete box.
 */
package com.obrirel.quickstoregroceryshoppingapp

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.obrirel.quickstoregroceryshoppingapp.activities_modules.ChangeAddressActivity
import com.obrirel.quickstoregroceryshoppingapp.activities_modules.MainActivity
import com.obrirel.quickstoregroceryshoppingapp.utils.FetchAddressIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class ChangeAddressActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * FusedLocationApi registers its GPS forwarders on this manager, so simulateLocation and
     * setProviderEnabled called here reach the activity.
     */
    private val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Installing com.google.android.gms before setup makes isGooglePlayServicesAvailable return
     * SUCCESS; open(false) leaves the package missing to reach the error path.
     */
    private fun open(playServices: Boolean = true) = Robolectric.buildActivity(ChangeAddressActivity::class.java).also {
        if (playServices) shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        it.setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fix(latitude: Double, longitude: Double) {
        locationManager.simulateLocation(Location(GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        idle()
    }

    private fun search(activity: ChangeAddressActivity, query: String, vararg found: LatLng) {
        // Each LatLng becomes an Address that has only coordinates, so the place name falls back
        // to the query; passing no LatLng gives an empty list, which the search reports through
        // onError.
        TestGeocoder.addresses = found.map { Address(Locale.US).apply { latitude = it.latitude; longitude = it.longitude } }
        // The cast relies on this id resolving to the EditText that AutocompleteSupportFragment
        // returns as its view.
        val box = activity.findViewById<View>(R.id.autocomplete_fragment) as EditText
        box.setText(query)
        // Fires the listener set in onCreateView, which looks the query up synchronously; idle()
        // then runs whatever that lookup posted.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test
    fun opensWithTheMapReadyAndPlacesInitialised() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = open().get()
        // Id 2 is the My location button that SupportMapFragment creates at top-right. A value of
        // 0 for ALIGN_PARENT_TOP and TRUE for ALIGN_PARENT_BOTTOM show that the activity moved it
        // to the bottom. VISIBLE shows the location layer was enabled, which the permission
        // granted first allows.
        val myLocationButton = activity.mapView!!.findViewById<View>(2)
        val rules = (myLocationButton.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP])
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        assertEquals(View.VISIBLE, myLocationButton.visibility)
        assertTrue(activity.mMap.getUiSettings().isMyLocationButtonEnabled)
        assertTrue(Places.isInitialized())
    }

    @Test
    fun aSearchMovesTheCameraAndAPanChangesTheSelection() {
        val activity = open().get()
        search(activity, "Paris", LatLng(48.85, 2.35))
        assertEquals(LatLng(48.85, 2.35), activity.mCenterLatLong)
        // moveCamera posts onCameraIdle, so after idle() mCenterLatLong must follow the new
        // target, 48.86, 2.36.
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(48.86, 2.36)))
        idle()
        assertEquals(LatLng(48.86, 2.36), activity.mCenterLatLong)
        search(activity, "Nowhere")
        assertEquals(LatLng(48.86, 2.36), activity.mMap.getCameraPosition().target)
    }

    @Test
    fun confirmAndBackStartMainActivityWithTheSelection() {
        // Pressing back with no selection still starts an activity, and its intent carries no lat
        // extra.
        assertEquals(null, shadowOf(open().get().apply { onBackPressed() }).nextStartedActivity.getStringExtra("lat"))
        for (id in intArrayOf(R.id.btnConfirmLocation, R.id.ivBackBtn)) {
            val activity = open().get()
            search(activity, "Lyon", LatLng(45.75, 4.85))
            activity.findViewById<View>(id).performClick()
            assertTrue(activity.isFinishing)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // Feeding the started intent to MainActivity shows that the coordinates arrive as the
            // strings 45.75 and 4.85.
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            assertEquals("lat: 45.75\nlng: 4.85", shadowOf(main.window.decorView).innerText())
        }
    }

    @Test
    fun theFirstFixCentresTheMapAndStartsTheAddressLookup() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = open().get()
        fix(48.85, 2.35)
        assertEquals(LatLng(48.85, 2.35), activity.mMap.getCameraPosition().target)
        val lookup = shadowOf(app).nextStartedService
        assertEquals(FetchAddressIntentService::class.java.name, lookup.component!!.className)
        assertEquals(48.85, lookup.getParcelableExtra<Location>("com.obrirel.laundrysalon.LOCATION_DATA_EXTRA")!!.latitude, 0.0)
        // Moves the looper clock on by five seconds so anything scheduled within that time has
        // run. The second fix, 1.0, 1.0, then leaves the camera at 48.85, 2.35, which shows that
        // only the first fix centres the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fix(1.0, 1.0)
        assertEquals(LatLng(48.85, 2.35), activity.mMap.getCameraPosition().target)
        activity.findViewById<View>(R.id.btnConfirmLocation).performClick()
        assertEquals("2.35", shadowOf(activity).nextStartedActivity.getStringExtra("lng"))
    }

    @Test
    fun locationOffOffersTheLocationSettings() {
        locationManager.setProviderEnabled(GPS_PROVIDER, false)
        val activity = open().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Location not enabled!", shadowOf(dialog).message)
        // The positive button must open the location source settings, and the client stays
        // connected despite the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(activity.mGoogleApiClient.isConnected)
    }

    @Test
    fun withoutPlayServicesItSaysSoAndCloses() {
        val controller = open(playServices = false)
        // With the package absent, open() must show this toast and the dialog from getErrorDialog.
        assertEquals("Location not supported in this device", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Running the remaining lifecycle checks that teardown does not throw after the failed
        // availability check.
        controller.pause().stop().destroy()
    }

    @Test
    fun thePermissionIsRequestedAndOnlyItsGrantEnablesTheLocationLayer() {
        val activity = open().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Opening without a grant must request ACCESS_FINE_LOCATION with request code 1.
        assertEquals(1, request.requestCode)
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        val myLocationButton = activity.mapView!!.findViewById<View>(2)
        // Granted before the callbacks because setMyLocationEnabled(true) throws SecurityException
        // without it, so GONE below means the activity chose not to enable the layer.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val fine = arrayOf(ACCESS_FINE_LOCATION)
        // A foreign request code (2) and an empty grant array for code 1 must both be ignored.
        activity.onRequestPermissionsResult(2, fine, intArrayOf(PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(1, fine, intArrayOf())
        assertEquals(View.GONE, myLocationButton.visibility)
        activity.onRequestPermissionsResult(1, fine, intArrayOf(PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, myLocationButton.visibility)
        fix(48.85, 2.35)
        assertEquals(LatLng(48.85, 2.35), activity.mMap.getCameraPosition().target)
    }

    @Test
    fun theAddressLookupSendsTheAddressOrAFailure() {
        val results = ArrayList<Pair<Int, Bundle>>()
        // With a null Handler, send calls onReceiveResult on the sending thread, so results fill
        // synchronously.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(code: Int, data: Bundle) { results.add(code to data) }
        }
        val intent = Intent().putExtra("com.obrirel.laundrysalon.RECEIVER", receiver)
            .putExtra("com.obrirel.laundrysalon.LOCATION_DATA_EXTRA", Location(GPS_PROVIDER))
        val address = Address(Locale.US).apply {
            setAddressLine(0, "1 Main St"); subLocality = "Old Town"; locality = "Lyon"; thoroughfare = "Main St"
        }
        // Runs the same intent twice: TestGeocoder first returns one full address, then none. The
        // location's coordinates, 0.0, 0.0, are ignored.
        for (answer in listOf(listOf(address), emptyList())) {
            TestGeocoder.addresses = answer
            Robolectric.buildIntentService(FetchAddressIntentService::class.java, intent).create().handleIntent()
        }
        val (found, missing) = results
        assertEquals(FetchAddressIntentService.SUCCESS_RESULT, found.first)
        assertEquals(listOf("1 Main St", "Old Town", "Lyon", "Main St"),
            listOf("RESULT_DATA_KEY", "LOCATION_DATA_AREA", "LOCATION_DATA_CITY", "LOCATION_DATA_STREET")
                .map { found.second.getString("com.obrirel.laundrysalon.$it") })
        assertEquals(FetchAddressIntentService.FAILURE_RESULT, missing.first)
    }

    @Test
    fun stopDisconnectsStartReconnectsAndASuspensionReconnects() {
        val controller = open()
        val client = controller.get().mGoogleApiClient
        controller.pause().stop()
        assertFalse(client.isConnected)
        controller.start()
        assertTrue(client.isConnected)
        // Disconnecting directly means a connected state afterwards can only come from
        // onConnectionSuspended calling connect again.
        client.disconnect()
        controller.get().onConnectionSuspended(1)
        assertTrue(client.isConnected)
    }
}
