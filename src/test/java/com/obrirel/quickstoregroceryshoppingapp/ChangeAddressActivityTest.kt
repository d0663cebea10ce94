package com.obrirel.quickstoregroceryshoppingapp

import android.content.pm.PackageInfo
import android.location.Address
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.obrirel.quickstoregroceryshoppingapp.activities_modules.ChangeAddressActivity
import com.obrirel.quickstoregroceryshoppingapp.activities_modules.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class ChangeAddressActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(playServices: Boolean = true): ChangeAddressActivity {
        if (playServices) shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val activity = Robolectric.buildActivity(ChangeAddressActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun search(activity: ChangeAddressActivity, query: String, vararg found: LatLng) {
        TestGeocoder.addresses = found.map { Address(Locale.US).apply { latitude = it.latitude; longitude = it.longitude } }
        val box = activity.findViewById<View>(R.id.autocomplete_fragment) as EditText
        box.setText(query)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test
    fun opensWithTheMapReadyAndPlacesInitialised() {
        val activity = open()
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
        val activity = open()
        search(activity, "Paris", LatLng(48.85, 2.35))
        assertEquals(LatLng(48.85, 2.35), activity.mCenterLatLong)
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(48.86, 2.36)))
        idle()
        assertEquals(LatLng(48.86, 2.36), activity.mCenterLatLong)
        search(activity, "Nowhere")
        assertEquals(LatLng(48.86, 2.36), activity.mMap.getCameraPosition().target)
    }

    @Test
    fun confirmAndBackStartMainActivityWithTheSelection() {
        for (id in intArrayOf(R.id.btnConfirmLocation, R.id.ivBackBtn)) {
            val activity = open()
            search(activity, "Lyon", LatLng(45.75, 4.85))
            activity.findViewById<View>(id).performClick()
            assertTrue(activity.isFinishing)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val shown = main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView
            assertEquals("lat: 45.75\nlng: 4.85", shown.text.toString())
        }
    }
}
