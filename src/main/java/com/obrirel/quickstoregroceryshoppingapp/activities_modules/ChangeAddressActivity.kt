/*
 * Lets the user choose a location on a map and sends the chosen coordinates to MainActivity. The
 * map arrives asynchronously in onMapReady, and a place search fragment moves the camera to a
 * picked place. A GoogleApiClient, once connected, requests fused location updates; the first fix
 * centers the map, starts FetchAddressIntentService for an address lookup and stops further
 * updates. Both paths install a camera-idle listener that copies the map center into
 * mCenterLatLong and the four coordinate strings, so dragging the map changes the selection. mMap
 * is set only in onMapReady, so place selection and location fixes depend on the map having loaded
 * first.
 */
package com.obrirel.quickstoregroceryshoppingapp.activities_modules

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.obrirel.quickstoregroceryshoppingapp.R
import com.obrirel.quickstoregroceryshoppingapp.utils.AppUtils
import com.obrirel.quickstoregroceryshoppingapp.utils.FetchAddressIntentService

/**
 * Receives map-ready, client connection, connection failure and location callbacks on this one
 * instance.
 */
class ChangeAddressActivity : AppCompatActivity(),OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

    /**
     * Assigned in onMapReady and used by the place and location callbacks without an isInitialized
     * check, so those callbacks throw if they run before the map is ready.
     */
    internal lateinit var mMap: GoogleMap
    /**
     * Latest map center, set by a location fix or by camera idle; onBackPressed checks
     * isInitialized before reading it.
     */
    internal lateinit var mCenterLatLong: LatLng
    /**
     * Created in onCreate before any location fix, because startIntentService passes it to the
     * address service.
     */
    lateinit var mResultReceiver: AddressResultReceiver
    lateinit var CURRENT_ADDRESS :String
    /**
     * Built only when checkPlayServices succeeds; otherwise it stays uninitialized, which onStart
     * and onStop guard against.
     */
    lateinit var mGoogleApiClient:GoogleApiClient
    /**
     * The four coordinate strings are always written together from the same center, so the current
     * and selected pairs hold equal values.
     */
    lateinit var custCurrentLat:String
    lateinit var custCurrentLng:String
    lateinit var custSelectedLat:String
    lateinit var custSelectedLng:String
    /**
     * Rebuilt on every onConnected call, including the manual call after a permission grant.
     */
    lateinit var mLocationRequest:LocationRequest
    lateinit var markerOptions:MarkerOptions
    /**
     * Root view of the map fragment, searched in onMapReady for the button to reposition.
     */
    var mapView:View?=null
    var etPlaceSearch:EditText?=null
    var tvPlaceSearch:TextView?=null
    /**
     * Evaluated when the instance is constructed and refers to the activity itself; used for the
     * dialog, toast and permission checks.
     */
    val mContext: Context = this
    var totalPrice:String?=null

    private val SAVEADDRESS = "SAVEADDRESS"
    /**
     * Matched in onRequestPermissionsResult to ignore results of other requests.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_address)
        // Handler() binds to the looper of the thread running onCreate, which is the main thread,
        // so address results are delivered there.
        mResultReceiver = AddressResultReceiver(Handler())

        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // Non-null cast: throws if the layout has no map fragment with this id.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapView = mapFragment.view
        // onMapReady is called later, so mMap is not yet usable when onCreate returns.
        mapFragment.getMapAsync(this)

        val autocompleteFragment = supportFragmentManager
                .findFragmentById(R.id.autocomplete_fragment)
                as AutocompleteSupportFragment?

        val apiKey = getString(R.string.api_key)
        // Places may already be initialized in this process, for example after the activity is
        // recreated, so it is initialized only once.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        Places.createClient(this)
        // Specify the types of place data to return.
        autocompleteFragment?.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG))
        // A selected place clears the map, jumps the camera to the place's coordinates, and then
        // lets camera idle record the final center.
        autocompleteFragment?.setOnPlaceSelectedListener(object : PlaceSelectionListener
        {
            override fun onPlaceSelected(place: Place) {
                Log.i("PLACES", "Place: " + place.getName() + " , " + place.getId())

                mMap.clear()
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()))
                // Setting a new idle listener replaces the previous one; idle fires after this
                // move and after every user drag, so the stored center follows the visible map.
                mMap.setOnCameraIdleListener(object :GoogleMap.OnCameraIdleListener{
                    override fun onCameraIdle() {
                        mCenterLatLong = mMap.getCameraPosition().target
                        custSelectedLat = mCenterLatLong.latitude.toString()
                        custSelectedLng = mCenterLatLong.longitude.toString()
                        custCurrentLat = mCenterLatLong.latitude.toString()
                        custCurrentLng = mCenterLatLong.longitude.toString()
                    }
                })
            }
            override fun onError(status: Status) {
                Log.i("ERROR", "An error occurred: " + status)
            }
        })
        // Without usable Play services no client is built, so no location updates are ever
        // requested and only the search and manual dragging can set a location.
        if (checkPlayServices()) {
            // The dialog does not block; the client is built whatever the user later chooses.
            if(!AppUtils.LocationConstants.isLocationEnabled(mContext))
            {
                val builder =  AlertDialog.Builder(mContext)
                builder.setMessage("Location not enabled!")
                builder.setPositiveButton("Open location settings", object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val i =  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                    }
                })
                builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                    }
                })
                builder.show()
            }

            // Building the GoogleApi client
            buildGoogleApiClient();
        }
        else
        {
            Toast.makeText(mContext,"Location not supported in this device",Toast.LENGTH_SHORT).show()
        }

        // Confirm goes through onBackPressed, so both exits deliver the coordinates the same way.
        findViewById<Button>(R.id.btnConfirmLocation).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

    }


    /**
     * Configures gestures and the my-location layer, which needs a location permission at runtime.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val mUiSettings = mMap.getUiSettings();
        mUiSettings.isMyLocationButtonEnabled = true;
        mUiSettings.setAllGesturesEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)

        // Looks up two views by the numeric ids shown and moves the second one to the bottom;
        // adding ALIGN_PARENT_TOP with 0 clears the top rule, and setMargins takes pixels, here 30
        // on the right and bottom.
        if (mapView != null &&
            mapView!!.findViewById<View>("1".toInt()) != null) {
            // Get the button view
            val locationButton =(mapView!!.findViewById<View>("1".toInt())    .parent   as View).findViewById<View>("2".toInt())

            // and next place it, on bottom right
            val layoutParams =locationButton.layoutParams as RelativeLayout.LayoutParams
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            layoutParams.setMargins(0, 0, 30, 30)
        }
        // Permission is requested only when neither fine nor coarse location is granted; if either
        // one is granted, the layer is enabled directly.
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        )
        {
            enableMyLocationIfPermitted()
        }
        else {
            mMap.setMyLocationEnabled(true)
        }

    }
    /**
     * Requests updates every 1000 ms at balanced power; only the first fix is used, because
     * onLocationChanged removes the updates again.
     */
    override fun onConnected(bundle: Bundle?) {

        mLocationRequest = LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are requested only with fine location granted. Without it they start when the
        // permission is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                mLocationRequest,
                this
            )
        }
    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();

        // connect is asynchronous; the result arrives in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }


    override fun onStart() {
        super.onStart()
        // The client may be uninitialized when Play services are missing; the catch absorbs the
        // resulting exception.
        try {
            mGoogleApiClient.connect();
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
    override fun onConnectionSuspended(cause: Int) {
        Log.i("Oncunnec", "Connection suspended");
        // Reconnects at once; onConnected then builds a new request and asks for updates again.
        mGoogleApiClient.connect();
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onStop() {
        super.onStop()
        // Skips the disconnect when the client was never built, which would otherwise throw.
        if (::mGoogleApiClient.isInitialized) {
            if (mGoogleApiClient.isConnected) {
                mGoogleApiClient.disconnect();
            }
        }
    }
    /**
     * Returns true only for SUCCESS; a user-recoverable error shows the resolution dialog but
     * still returns false for this run.
     */
    private fun checkPlayServices():Boolean {
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)

        if (resultCode != ConnectionResult.SUCCESS) {


            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    this,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                ).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Centers the map on the new location and stops further location updates
     */
  override fun onLocationChanged(location: Location) {
      mMap.clear()
      mCenterLatLong = LatLng(location.latitude,location.longitude)
      mMap.moveCamera(CameraUpdateFactory.newLatLng(mCenterLatLong))
      mMap.setOnCameraIdleListener(object :GoogleMap.OnCameraIdleListener{
          override fun onCameraIdle() {
              mCenterLatLong = mMap.getCameraPosition().target
              custSelectedLat = mCenterLatLong.latitude.toString()
              custSelectedLng = mCenterLatLong.longitude.toString()
              custCurrentLat = mCenterLatLong.latitude.toString()
              custCurrentLng = mCenterLatLong.longitude.toString()
          }
      })
        // Hands the raw fix to the address service, which replies through mResultReceiver.
        startIntentService(location)
        // Removing updates after one fix keeps later fixes from pulling the map away from the
        // user's selection; reconnecting in onStart calls onConnected again, which requests a
        // fresh fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(
            mGoogleApiClient,
            this
        )
    }
    /**
     * A nested class without inner, so it cannot reach the activity's fields; it reads the address
     * pieces from the result bundle by key.
     */
    class AddressResultReceiver(handler: Handler)  : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            var mAddressOutput = resultData.getString("com.obrirel.laundrysalon.RESULT_DATA_KEY")
            var mAreaOutput = resultData.getString("com.obrirel.laundrysalon.LOCATION_DATA_AREA")
            var mCityOutput = resultData.getString("com.obrirel.laundrysalon.LOCATION_DATA_CITY")
            var mStateOutput = resultData.getString("com.obrirel.laundrysalon.LOCATION_DATA_STREET")

        }
    }

    /**
     * Sends the receiver and the location to the service as extras under the keys shown.
     */
    protected fun startIntentService(mLocation:Location) {
        val intent = Intent(this, FetchAddressIntentService::class.java)
        intent.putExtra("com.obrirel.laundrysalon.RECEIVER", mResultReceiver);
        intent.putExtra("com.obrirel.laundrysalon.LOCATION_DATA_EXTRA", mLocation)
        startService(intent)
    }


    /**
     * Asks for both fine and coarse location; the answer arrives in onRequestPermissionsResult,
     * which calls this method again.
     */
    private fun enableMyLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ), LOCATION_PERMISSION_REQUEST_CODE
            );
        } else {
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Only the first result, which belongs to fine location in the requested array, decides
     * whether location features are started.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty results array, such as for a cancelled request, is treated as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocationIfPermitted();
            // Starts the updates that onConnected skipped before the grant.
            if (::mGoogleApiClient.isInitialized && mGoogleApiClient.isConnected) onConnected(null)
        }
    }
    /**
     * Passes the center as decimal strings, for example a center of 12.5, 77.25 gives "12.5" and
     * "77.25"; without a center, MainActivity starts with no extras.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        var intent = Intent(this,MainActivity::class.java)
        // Lat and lng go to MainActivity as strings under "lat" and "lng".
        if (::mCenterLatLong.isInitialized) {
            intent.putExtra("lat",mCenterLatLong.latitude.toString())
            intent.putExtra("lng",mCenterLatLong.longitude.toString())
        }
        // The super call has already begun finishing this activity; a new MainActivity is still
        // started with the extras.
        startActivity(intent)
        finish()
    }

}
