/*
 * Feeds HLS streams into the player held by App and binds that player to views. prepareMedia does
 * nothing for a null url and leaves the player paused, so playback waits until something sets
 * playWhenReady.
 */
package caldato.tv.media

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import caldato.tv.App

object AppPlayer {

    fun prepareMedia(context: Context, url: String?) {
        url?.let {
            val bandwidthMeter = DefaultBandwidthMeter()
            val dataSourceFactory = DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, "Exo2"), bandwidthMeter
            )

            val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(it))

            App.instance()?.player?.let {
                it.prepare(mediaSource)
                it.playWhenReady = false
            }
        }
    }

    fun destroy() {
        // Passing true also resets the player, clearing its media and position.
        App.instance()?.player?.stop(true)
    }

    var afterFullScreenViewCallback: (() -> Unit)? = null

    fun attachPlayer(playerView: PlayerView) {
        // Clearing first forces a rebind, because PlayerView ignores being given the player it
        // already has.
        playerView.player = null
        playerView.player = App.instance()?.player
        playerView.requestFocus()
    }
}
