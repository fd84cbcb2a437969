/*
 * Attaches the shared AppPlayer to this row's PlayerView, starts it transparent, and fades it in
 * through a delayed post. The full-screen button hands the PlayerView to the onFullScreen
 * callback.
 */
package caldato.tv.adapters.holders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import caldato.tv.R
import caldato.tv.extensions.fadeIn
import caldato.tv.extensions.post
import caldato.tv.media.AppPlayer

class ViewHolderPlayer(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val playerView = itemView.findViewById<PlayerView>(R.id.playerView)!!

    /**
     * This must be assigned before the button is tapped, otherwise reading the lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onFullScreen: (PlayerView) -> Unit

    fun bind() {
        // The alpha is reset on each bind, so the fade-in that follows also replays for a recycled
        // holder.
        playerView.alpha = 0f
        AppPlayer.attachPlayer(playerView)
        playerView.post(300) {
            it.fadeIn()
        }
        playerView.findViewById<ImageView>(R.id.fullScreen).setOnClickListener {
            onFullScreen(playerView)
        }
    }
}
