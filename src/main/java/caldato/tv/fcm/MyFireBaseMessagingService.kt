/*
 * Logs every incoming Firebase Cloud Messaging message at debug level, then hands it to the base
 * handler.
 */
package caldato.tv.fcm

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFireBaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(msg: RemoteMessage) {
        Log.d("FCM-service", msg.toString())
        super.onMessageReceived(msg)
    }
}
