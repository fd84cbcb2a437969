/*
 * Shows the live player and the on-air schedule for one channel in a pull-to-refresh list. The
 * channel number is the current value of the view model's appTheme. Each new value sets the
 * adapter's theme, prepares AppPlayer with that channel's stream and reloads the schedule and
 * on-air data. The forceStopWhenGone flag ties onFullScreen, onStart and onStop together, so that
 * opening the full-screen player does not destroy or re-prepare playback. AppPlayer's
 * after-full-screen callback rebinds the list's player row.
 */
package caldato.tv.fragments.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import caldato.tv.R
import caldato.tv.activities.ActivityPlayerFullScreen
import caldato.tv.adapters.RecyclerAdapterOnline
import caldato.tv.extensions.activity
import caldato.tv.extensions.after
import caldato.tv.extensions.api
import caldato.tv.extensions.appViewModel
import caldato.tv.extensions.ifElse
import caldato.tv.extensions.observe
import caldato.tv.fragments.BaseFragment
import caldato.tv.media.AppPlayer
import caldato.tv.network.getStreams
import caldato.tv.pojo.OnAirWrapper
import caldato.tv.pojo.Schedule

class FragmentOnline : BaseFragment() {

    internal val adapter = RecyclerAdapterOnline()

    // Cleared while the full-screen player is open so playback is not torn down in onStop
    private var forceStopWhenGone = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.swipe_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A refresh does nothing while appTheme has no value, because downloadSchedule needs a
        // channel.
        swipeRefreshLayout.setOnRefreshListener {
            downloadSchedule(
                appViewModel()?.appTheme?.value ?: return@setOnRefreshListener
            )
        }

        appViewModel()?.appTheme?.observe(viewLifecycleOwner, Observer {
            // `it!!` throws if a null theme is observed.
            adapter.theme = it!!

            initPlayerWithChannel(it)
            downloadSchedule(it)
        })

        adapter.onFullScreen = {
            forceStopWhenGone = false
            ActivityPlayerFullScreen.launch(activity)
        }

        // AppPlayer's callback is a single shared field, so this assignment replaces any callback
        // set before it.
        AppPlayer.afterFullScreenViewCallback = {
            adapter.playerHolder?.bind()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@FragmentOnline.adapter
        }
    }

    override fun onStart() {
        super.onStart()

        // When the fragment returns from full screen the flag is false, so the running player is
        // kept. Resetting the flag to true means the next ordinary stop destroys the player.
        if (forceStopWhenGone) {
            appViewModel()?.appTheme?.value?.let { initPlayerWithChannel(it) }
        }

        forceStopWhenGone = true
    }

    override fun onStop() {
        super.onStop()

        if (forceStopWhenGone) {
            AppPlayer.destroy()
        }
    }

    private fun initPlayerWithChannel(channel: Int) {
        getStreams {
            // The stream list must hold at least two entries, and `it!!` fails on a null result;
            // channel 0 and every other value choose between index 0 and index 1.
            val streamUrl = (channel == 0).ifElse(it!![0], it[1]).stream
            activity { activity ->
                AppPlayer.prepareMedia(activity, streamUrl)
            }
        }
    }

    private fun downloadSchedule(channel: Int) {
        // The spinner shows at once, and both requests start only inside the after(500) block.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true

        after(500) {
            // The two requests run independently. Only the schedule response turns the spinner
            // off, and its list reaches the adapter after a further after(150).
            api()?.getSchedule(channel, observe { schedule: List<Schedule> ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false

                after(150) {
                    adapter.setSchedule(schedule)
                }
            })
            api()?.getOnAir(observe { onAir: OnAirWrapper ->
                adapter.setOnAir((channel == 0).ifElse(onAir.airFirst, onAir.airSecond))

                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                // Posting the scroll puts it on the view's message queue, so it runs after the
                // current pass instead of in the middle of it.
                recyclerView?.post {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                }
            })
        }
    }
}
