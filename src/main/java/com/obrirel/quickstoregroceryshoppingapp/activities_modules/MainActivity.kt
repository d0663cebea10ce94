/*
 * Builds its whole screen from one TextView that shows the lat and lng strings from its launch
 * intent.
 */
package com.obrirel.quickstoregroceryshoppingapp.activities_modules

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the delivery location chosen in ChangeAddressActivity.
        val tvLocation = TextView(this)
        // A missing extra turns into the text null, for example "lat: null".
        tvLocation.text = "lat: " + intent.getStringExtra("lat") + "\nlng: " + intent.getStringExtra("lng")
        setContentView(tvLocation)
    }
}
