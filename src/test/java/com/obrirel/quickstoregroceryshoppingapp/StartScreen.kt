/*
 * Launches whichever activity the manifest declares for MAIN and LAUNCHER, with
 * com.google.android.gms installed so Play services read as available. It then prints the screen's
 * text, the last dialog message and the last toast. It asserts nothing, so it fails only if
 * resolving or starting the activity throws.
 */
package com.obrirel.quickstoregroceryshoppingapp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The !! fails the test when the app declares no launcher activity.
        val name = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen $name: " + shadowOf(activity.window.decorView).innerText())
        // Prints null when no dialog or toast was shown.
        println("Dialog: " + ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message })
        println("Toast: " + ShadowToast.getTextOfLatestToast())
    }
}
