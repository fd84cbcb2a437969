/*
 * Checks the app against the data ApiServer serves. After launch the first channel's colours, home
 * list and two cards must appear. Swiping to a card or tapping it must change the theme. The
 * channel tabs must take the channel colours, and Back must go home and then close. The expected
 * program lists come from the same data file through standInDay and are compared with the text the
 * visible rows show. Colours are compared as packed ARGB ints from parseColor.
 */
package caldato.tv

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import caldato.tv.fragments.FragmentHome
import caldato.tv.fragments.TabsFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.api.ApiServer

/**
 * Start, channel colours, home, channel tabs and Back, against the API stand-in.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    /**
     * Each triple is (light, default, dark) for one theme. assertColours expects a background
     * gradient from light to dark, the status bar in default and the navigation bar in dark.
     */
    private val first = Triple(Color.parseColor("#3D7BE0"), Color.parseColor("#1B4FA8"), Color.parseColor("#0B2A66"))
    private val second = Triple(Color.parseColor("#B0445A"), Color.parseColor("#7A2236"), Color.parseColor("#3A0F1A"))

    private fun assertColours(activity: MainActivity, colours: Triple<Int, Int, Int>) {
        val (light, default, dark) = colours
        val background = activity.findViewById<ImageView>(R.id.rootBg).drawable as GradientDrawable
        // colors is null when the drawable holds no colour array, and !! turns that into a
        // failure. A gradient with a third stop would fail the list comparison.
        assertEquals(listOf(light, dark), background.colors!!.toList())
        assertEquals(default, activity.window.statusBarColor)
        assertEquals(dark, activity.window.navigationBarColor)
    }

    private fun assertHomeList(activity: MainActivity, theme: Int) {
        val (titles, onAir) = standInDay(theme)
        // The on-air program and at most three after it. With 8 titles and on-air index 5,
        // expected is titles 5 to 7, cut short by the size. With 20 titles it is 5 to 8.
        val expected = titles.subList(onAir, minOf(titles.size, onAir + 4))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // rows() joins a row's texts with " | ", so the on-air row must read as its title followed
        // by an HH:MM time.
        val onAirRow = Regex("${titles[onAir]} \\| \\d\\d:\\d\\d")
        // The on-air row and the program rows come in two answers: wait for both.
        settle { rows(list).let { it.size == expected.size + 1 && it[0].matches(onAirRow) && it.drop(1).map { row -> row.substringAfter(" | ") } == expected } }
        val rows = rows(list)
        assertTrue(rows[0], rows[0].matches(onAirRow))
        // Everything up to the first " | " is dropped from each program row, so only what follows
        // is compared with the titles.
        assertEquals(expected, rows.drop(1).map { it.substringAfter(" | ") })
    }

    @Test
    fun channelListRefillsStreamsAndPaintsTheChannelColours() {
        val activity = launch()
        // The streams come in this order, so theme 0 is id 28 and theme 1 is id 29.
        assertEquals(listOf(28, 29), App.instance()!!.appData.streams.map { it.id })
        // The colours are applied after the channels arrive, so the test waits for the status bar
        // to reach the first theme's default.
        settle { activity.window.statusBarColor == first.second }
        assertColours(activity, first)
        val drawer = activity.findViewById<RecyclerView>(R.id.drawerChannels)
        assertEquals(2, drawer.adapter!!.itemCount)
    }

    @Test
    fun homeShowsCardsLogoOnAirAndNextPrograms() {
        val activity = launch()
        val home = shownFragment(activity) as FragmentHome
        assertHomeList(activity, 0)
        // The logo and the card image are requested from ApiServer before any drawable can be set,
        // so the test waits for both requests first.
        settle { ApiServer.requests.contains("files/logo28.png") && ApiServer.requests.contains("files/image.png") }
        val cards = home.childFragmentManager.fragments
        settle { cards.all { it.requireView().findViewById<ImageView>(R.id.image).drawable != null } }
        assertEquals(2, cards.size)
        assertTrue(cards.all { it.requireView().findViewById<ImageView>(R.id.image).drawable != null })
        settle { activity.findViewById<ImageView>(R.id.icCurrentProgram).drawable != null }
        assertNotNull(activity.findViewById<ImageView>(R.id.icCurrentProgram).drawable)

        // Swiping to the second card makes it the channel.
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        pager.beginFakeDrag()
        // A negative offset of 60% of the width drags past half a page toward the next item, so
        // endFakeDrag settles on item 1.
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        // The page change and the colour change happen separately, so the wait is for both.
        settle { pager.currentItem == 1 && activity.window.statusBarColor == second.second }
        assertEquals(1, activity.appViewModel.appTheme.value)
        assertColours(activity, second)
        assertHomeList(activity, 1)
        settle { ApiServer.requests.contains("files/logo29.png") }
        assertTrue(ApiServer.requests.contains("files/logo29.png"))

        // Tapping the front card opens that channel.
        cards[1].requireView().findViewById<ImageView>(R.id.image).performClick()
        settle { shownFragment(activity) is TabsFragment }
        assertTrue(shownFragment(activity) is TabsFragment)
        assertEquals(1, activity.appViewModel.appTheme.value)
    }

    @Test
    fun channelTabsTakeTheChannelColoursAndBackGoesHomeThenCloses() {
        val activity = launch()
        // The drawer callback is called directly, without opening the drawer.
        activity.navigation.onChannelPressed(0)
        settle { shownFragment(activity) is TabsFragment }
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Онлайн", "Програма", "Ведучі"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertTrue((0 until tabs.tabCount).all { tabs.getTabAt(it)!!.icon != null })
        // The tab strip takes the dark colour of the first theme and the divider the light one.
        assertEquals(first.third, (tabs.background as ColorDrawable).color)
        assertEquals(first.first, (activity.findViewById<View>(R.id.divider).background as ColorDrawable).color)

        activity.onBackPressed()
        settle { shownFragment(activity) is FragmentHome }
        assertTrue(shownFragment(activity) is FragmentHome)
        // The first Back only leaves the tabs. The second, from home, finishes the activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
