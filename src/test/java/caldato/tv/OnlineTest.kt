/*
 * Covers the Online tab's list and its shared player, the hand-off of that player to the
 * full-screen activity and back, and the row rules of RecyclerAdapterOnline and
 * ViewHolderCurrentProgram on their own. There is one player, held by App.instance(), so every
 * PlayerView is checked by identity against it, and the playing stream is read from its current
 * media item. The activity tests wait on the requests ApiServer has logged and on view state
 * through settle. The adapter tests call setOnAir and setSchedule directly, with program()
 * building schedules relative to now.
 */
package caldato.tv

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import caldato.tv.activities.ActivityPlayerFullScreen
import caldato.tv.adapters.RecyclerAdapterOnline
import caldato.tv.adapters.holders.ViewHolderCurrentProgram
import caldato.tv.fragments.TabsFragment
import caldato.tv.fragments.tabs.FragmentOnline
import caldato.tv.pojo.OnAir
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.ApiServer

/**
 * The Online tab and the full-screen player, against the API stand-in.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnlineTest {
    /**
     * A getter, so each use reads the player from the App of the current sandbox.
     */
    private val player get() = App.instance()!!.player
    /**
     * The theme index is the position in appData.streams.
     */
    private fun streamOf(theme: Int) = App.instance()!!.appData.streams[theme].stream

    private fun openOnline(activity: MainActivity, theme: Int): FragmentOnline {
        activity.navigation.onChannelPressed(theme)
        settle { shownFragment(activity) is TabsFragment }
        // single() fails if the tabs hold no FragmentOnline or more than one.
        val online = (shownFragment(activity) as TabsFragment).childFragmentManager.fragments.filterIsInstance<FragmentOnline>().single()
        // The tab counts as ready once the shared player has loaded this channel's stream.
        settle { player.currentMediaItem?.playbackProperties?.uri?.toString() == streamOf(theme) }
        return online
    }

    @Test
    fun onlineTabPlaysTheChannelStreamAndListsItsPrograms() {
        val activity = launch()
        val online = openOnline(activity, 1)
        assertEquals(streamOf(1), player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // ApiServer logs the playlist path only once the player actually fetches it. Theme 1 is id
        // 29.
        settle { ApiServer.requests.contains("live/29.m3u8") }
        assertTrue(ApiServer.requests.contains("live/29.m3u8"))

        val list = online.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 holds the inline PlayerView, which must be bound to the shared player itself.
        assertSame(player, list.getChildAt(0).findViewById<PlayerView>(R.id.playerView).player)
        val (titles, onAir) = standInDay(1)
        val expected = titles.subList(onAir, minOf(titles.size, onAir + 4))
        // Two rows come before the programs, so the count is the expected programs plus 2.
        settle { rows(list).size == expected.size + 2 }
        val rows = rows(list)
        // Row 1 is the on-air row, a title followed by an HH:MM time, and the program rows start
        // at row 2.
        assertTrue(rows[1], rows[1].matches(Regex("${titles[onAir]} \\| \\d\\d:\\d\\d")))
        assertEquals(expected, rows.drop(2).map { it.substringAfter(" | ") })
        val divider = list.getChildAt(1).findViewById<View>(R.id.currentProgramDivider).background as ColorDrawable
        assertEquals(ContextCompat.getColor(activity, R.color.dividerDark), divider.color)

        // Pull to refresh loads the schedule and the on-air program again.
        val before = ApiServer.requests.count { it == "tv/onair" }
        val refresh = online.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // pull calls the same listener the gesture would, and refreshing must already be on before
        // any answer arrives.
        pull(refresh)
        assertTrue(refresh.isRefreshing)
        // The refresh is done once a new onair request has been logged and the spinner has
        // stopped.
        settle { ApiServer.requests.count { it == "tv/onair" } > before && !refresh.isRefreshing }
        assertTrue(!refresh.isRefreshing)

        // Leaving the screen stops the player; coming back prepares it again.
        activity.navigation.home()
        settle { player.currentMediaItem == null }
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // Reopening the tabs on the other theme must load theme 0's stream into the same player.
        openOnline(activity, 0)
        assertEquals(streamOf(0), player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    @Test
    fun fullScreenKeepsThePlayerAndRebindsTheInlineView() {
        // The controller is kept rather than only the activity, so the test can pause, stop, start
        // and resume it by hand.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle { App.instance()!!.appData.streams.isNotEmpty() }
        val online = openOnline(main.get(), 0)
        val inline = online.requireView().findViewById<PlayerView>(R.id.playerView)
        // The inline view's alpha reaches 1 only after the fade-in that follows binding, so the
        // test uses it as the sign that the view is bound.
        settle { inline.alpha == 1f }

        inline.findViewById<ImageView>(R.id.fullScreen).performClick()
        // Robolectric only records the started intent, so the full-screen activity is built from
        // it by hand below.
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(ActivityPlayerFullScreen::class.java.name, intent.component!!.className)
        // The main activity is paused and stopped, as it would be under the full-screen activity.
        main.pause().stop()
        val full = Robolectric.buildActivity(ActivityPlayerFullScreen::class.java, intent).setup().get()
        val fullView = full.findViewById<PlayerView>(R.id.playerView)
        assertSame(player, fullView.player)
        // The same player keeps playing across the hand-off; it isn't reset to idle.
        assertNotEquals(Player.STATE_IDLE, player.playbackState)

        fullView.findViewById<ImageView>(R.id.fullScreen).performClick()
        assertTrue(full.isFinishing)
        // The callback bound the inline view again: it fades in anew.
        assertEquals(0f, inline.alpha)
        main.start().resume()
        settle { inline.alpha == 1f }
        assertSame(player, inline.player)
        assertNotEquals(Player.STATE_IDLE, player.playbackState)
        // After the round trip the stream is still theme 0's, unchanged.
        assertEquals(streamOf(0), player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    @Test
    fun programRowsStartAtPositionTwoAndTheOnAirRowIsReplaced() {
        val adapter = RecyclerAdapterOnline()
        val onAir = OnAir(null, "now", null, null, null, null, null, null, null, null)
        adapter.setOnAir(onAir)
        adapter.setOnAir(onAir.copy(title = "later"))
        // The second setOnAir replaces the on-air row, so the count stays at 2: the row at
        // position 0 and the on-air row.
        assertEquals(2, adapter.itemCount)
        // The first program of the list is on air: it and three after it are listed.
        adapter.setSchedule(mutableListOf(program(-10, "a"), program(20, "b"), program(50, "c"), program(80, "d"), program(110, "e")))
        // a started 10 minutes ago, so it is on air. It and three after it (b, c and d) make 4
        // program rows, e is dropped, and 2 + 4 = 6.
        assertEquals(6, adapter.itemCount)
        // Position 0 has view type 1, the on-air row type 2, and each program row type 3.
        assertEquals(listOf(1, 2, 3, 3, 3, 3), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        adapter.setSchedule(mutableListOf(program(20, "b")))
        // Nothing in this schedule has started yet, so there are no program rows and the count
        // falls back to 2.
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun scheduleBeforeTheOnAirRowIsNotifiedWhereItsRowsAre() {
        val adapter = RecyclerAdapterOnline()
        var notified = adapter.itemCount
        // The observer keeps a running count from every notification. Each removal must lie inside
        // the rows notified so far and each insert must start no later than their end, so the
        // notifications describe the rows the adapter reports.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                assertTrue(positionStart + itemCount <= notified && itemCount >= 0)
                notified -= itemCount
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                assertTrue(positionStart <= notified)
                notified += itemCount
            }
        })
        // No on-air row has been set yet, and the schedule's rows must still be notified at
        // positions that match itemCount.
        adapter.setSchedule(mutableListOf(program(-10, "a"), program(20, "b")))
        assertEquals(adapter.itemCount, notified)
        adapter.setOnAir(OnAir(null, "a", null, null, null, null, null, null, null, null))
        // With the on-air row set, a one-program schedule gives types 1, 2 and 3, and the running
        // count must still equal itemCount.
        adapter.setSchedule(mutableListOf(program(-10, "a")))
        assertEquals(listOf(1, 2, 3), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        assertEquals(adapter.itemCount, notified)
    }

    @Test
    fun currentProgramShowsItsDurationAsHoursAndMinutes() {
        val view = View.inflate(RuntimeEnvironment.getApplication(), R.layout.row_current_program, null)
        // 21:00 to 22:35 is 95 minutes, shown as 01:35.
        ViewHolderCurrentProgram(view).bind(OnAir(null, "Кіно", null, null, null, null, null, null, "2024-05-01 21:00:00", "2024-05-01 22:35:00"))
        assertEquals("01:35", view.findViewById<TextView>(R.id.currentProgramTime).text.toString())
        assertEquals("Кіно", view.findViewById<TextView>(R.id.currentProgramTitle).text.toString())
    }
}
