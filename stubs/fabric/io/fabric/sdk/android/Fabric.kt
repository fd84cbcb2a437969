// Stand-in for Fabric, the crash-reporting SDK that no registry here serves: crash reporting is an
// outside service, not rebuilt. It keeps the kits it is given and logs that it was set up.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

abstract class Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    fun with(context: Context, vararg kits: Kit) {
        this.kits += kits
        Log.i("Fabric", "stand-in set up for ${context.packageName} with ${kits.map { it.javaClass.simpleName }}")
    }
}
