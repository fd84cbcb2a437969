/*
 * Shows the alert text from a push-message Bundle on MainActivity; a null bundle, a missing alert
 * key or any other activity type is silently ignored.
 */
package caldato.tv.fcm

import android.app.Activity
import android.os.Bundle

import caldato.tv.MainActivity

class PushMessageHandler {
    companion object {
        private const val KEY_ALERT = "alert_xXx"

        fun handleMessage(bundle: Bundle?, activity: Activity?) {
            if (bundle == null) return
            when {
                bundle.containsKey(KEY_ALERT) -> {
                    (activity as? MainActivity)?.apply {
                        showAlert(bundle.getString(KEY_ALERT).orEmpty())
                    }
                }
            }
        }
    }
}
