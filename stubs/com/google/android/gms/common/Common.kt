// Stand-in for Play services' availability check: available when the package com.google.android.gms is installed.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager

class ConnectionResult {
    companion object {
        const val SUCCESS = 0
        const val SERVICE_MISSING = 1
    }
}

object GooglePlayServicesUtil {
    /**
     * Checks installation only; the real check also rejects outdated or disabled Play services.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    fun isUserRecoverableError(errorCode: Int) = errorCode == ConnectionResult.SERVICE_MISSING

    fun getErrorDialog(errorCode: Int, activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("Google Play services are missing").create()
}
