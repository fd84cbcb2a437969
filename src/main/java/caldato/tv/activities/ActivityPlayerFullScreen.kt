/*
 * Shows the shared AppPlayer full-screen in its own layout, with a black status bar; launch starts
 * it from a non-null Activity. The player view's fullScreen button is wired to back navigation.
 * Both that button and the system back key therefore go through onBackPressed. That runs the
 * default back handling and then AppPlayer's afterFullScreenViewCallback, if one is set.
 */
package caldato.tv.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ui.PlayerView
import caldato.tv.R
import caldato.tv.extensions.statusBarColor
import caldato.tv.media.AppPlayer

class ActivityPlayerFullScreen : AppCompatActivity() {

    companion object {
        fun launch(context: Activity?) {
            context?.startActivity(Intent(context, ActivityPlayerFullScreen::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_player_fullscreen)
        AppPlayer.attachPlayer(findViewById(R.id.playerView))
        findViewById<PlayerView>(R.id.playerView)
            .findViewById<ImageView>(R.id.fullScreen)
            .setOnClickListener {
                onBackPressed()
            }
        statusBarColor(0xFF000000.toInt())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so the callback sees the screen already leaving; a
        // null callback is skipped.
        AppPlayer.afterFullScreenViewCallback?.invoke()
    }
}
