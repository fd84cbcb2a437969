// Stand-in for the Crashlytics kit of Fabric (see io/fabric/sdk/android/Fabric.kt): reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
