/*
 * A vertical LinearLayout that inflates its own layout and passes every tap to the
 * OnDrawerItemPressed given to setCallback. Until setCallback has run, taps on Home, Info and the
 * channel rows do nothing. Each call to updateTvChannels maps the streams into row models holding
 * the id, image and social links. It then installs a new adapter whose listener turns a row's
 * position into the channel index.
 */
package caldato.tv.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.adapters.DrawerChannelsAdapter
import caldato.tv.extensions.openBrowser
import caldato.tv.pojo.Stream

/**
 * The drawer panel: a logo row per stream, then the Home and Info entries. Every tap closes the
 * drawer.
 */
class NavigationDrawer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Implemented by the host. The drawer itself calls closeDrawer after each of the other
     * actions.
     */
    interface OnDrawerItemPressed {
        fun closeDrawer()
        fun onChannelPressed(channel: Int)
        fun onHome()
        fun onInfoPressed()
    }

    private var callback: OnDrawerItemPressed? = null
    private val channels: RecyclerView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_navigation_drawer, this)
        channels = findViewById(R.id.drawerChannels)
        channels.layoutManager = LinearLayoutManager(context)
        // The action runs before closeDrawer, and a null callback turns the tap into a no-op.
        findViewById<View>(R.id.drawerHome).setOnClickListener { callback?.run { onHome(); closeDrawer() } }
        findViewById<View>(R.id.drawerInfo).setOnClickListener { callback?.run { onInfoPressed(); closeDrawer() } }
    }

    fun setCallback(callback: OnDrawerItemPressed) {
        this.callback = callback
    }

    fun updateTvChannels(streams: List<Stream>) {
        // A missing image becomes an empty string, while the Facebook and YouTube links pass
        // through unchanged, nulls included.
        val items = streams.map { DrawerChannelsAdapter.DrawerItemModel(it.id, it.image.orEmpty(), it.facebook, it.youtube) }
        // A new adapter replaces the old one on each call instead of updating it.
        channels.adapter = DrawerChannelsAdapter(context, items).apply {
            onItemClickListener = object : DrawerChannelsAdapter.OnItemClickListener {
                // The row's position is the theme index, as the streams come in theme order.
                override fun onItemClicked(position: Int) {
                    callback?.run { onChannelPressed(position); closeDrawer() }
                }

                override fun onYouTubeClicked(position: Int) {
                    // The link is read from the captured items list, so positions must match the
                    // list this adapter was built from.
                    context.openBrowser(items[position].youTubeLink)
                    callback?.closeDrawer()
                }

                override fun onFbClicked(position: Int) {
                    context.openBrowser(items[position].fbLink)
                    callback?.closeDrawer()
                }
            }
        }
    }
}
