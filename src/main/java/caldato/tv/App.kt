/*
 * Builds one shared ExoPlayer and an AppData holder when the process starts, and exposes the
 * Application through a static weak reference. It also subscribes the device to a Firebase Cloud
 * Messaging topic and logs once that request completes. Other code reaches the player and the
 * stream list through App.instance().
 */
package caldato.tv

import android.app.Application
import android.util.Log

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.firebase.messaging.FirebaseMessaging

import java.lang.ref.WeakReference

class App : Application() {
    lateinit var player: SimpleExoPlayer
    lateinit var appData: AppData

    override fun onCreate() {
        super.onCreate()
        appData = AppData()
        app = WeakReference(this)
        player = SimpleExoPlayer.Builder(this).setTrackSelector(DefaultTrackSelector()).build()
        FirebaseMessaging.getInstance().subscribeToTopic("secret_topic")
            .addOnCompleteListener { _ ->
                Log.d("App", "subscribed!")
            }
    }

    companion object {
        /**
         * Assigned only in onCreate, so calling instance() before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var app: WeakReference<App>

        fun instance(): App? {
            // Returns null once the referenced App has been garbage collected.
            return app.get()
        }
    }
}
