/*
 * Drives MainActivity in Robolectric, on a 411 by 891 dp screen, against ApiServer, which records
 * every path asked of it in ApiServer.requests. It covers the Program tab's five day pages and
 * their day strip, and reloading after the back stack. It also covers setting, cancelling and
 * firing a program reminder through the AlarmManager and NotificationManager shadows, and the
 * presenters grid's paging and refresh. Most checks wait with settle until views or requests reach
 * a state, then compare row texts from rows with the titles from standInDay.
 */
package caldato.tv

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import caldato.tv.extensions.format
import caldato.tv.fragments.InfoFragment
import caldato.tv.fragments.TabsFragment
import caldato.tv.fragments.tabs.FragmentLeading
import caldato.tv.fragments.tabs.FragmentProgram
import caldato.tv.fragments.tabs.FragmentProgramViewPager
import caldato.tv.pojo.Schedule
import caldato.tv.utils.CHANNEL_ID
import caldato.tv.utils.NotificationCreator
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiServer

/**
 * The Program tab, program reminders and the presenters tab, against the API stand-in.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProgramTest {
    /**
     * Presses the channel of the given theme, waits for TabsFragment and moves its ViewPager to
     * the given tab. It returns the one child fragment of type T, and single() fails the test if
     * there is none or more than one.
     */
    private inline fun <reified T : Fragment> tab(activity: MainActivity, theme: Int, index: Int): T {
        activity.navigation.onChannelPressed(theme)
        settle { shownFragment(activity) is TabsFragment }
        val tabs = shownFragment(activity) as TabsFragment
        tabs.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = index
        return tabs.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * Picks the day page whose day offset matches; single() fails on a missing or duplicated page.
     */
    private fun page(pager: FragmentProgramViewPager, day: Int) =
        pager.childFragmentManager.fragments.filterIsInstance<FragmentProgram>().single { it.day == day }

    private fun list(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    // The day whose grid a page asks for: before 06:00 the grid of the day before.
    private fun requested(day: Int) = Calendar.getInstance().apply {
        // Worked example: at 05:30, day 1 adds 0 days and asks for today's date; at 06:00, day 1
        // adds one day and asks for tomorrow.
        add(Calendar.DATE, day - if (get(Calendar.HOUR_OF_DAY) < 6) 1 else 0)
    }.time.format("yyyyMMdd")

    @Test
    fun programTabShowsFiveDaysEachWithItsSchedule() {
        val activity = launch()
        val pager = tab<FragmentProgramViewPager>(activity, 0, 1)
        val days = pager.requireView().findViewById<RecyclerView>(R.id.daysRecyclerView)
        // Gives the titles served for theme 0 and the index of the one on air now.
        val (titles, onAir) = standInDay(0)
        // Waits until every page from two days back to two days ahead holds one row per title.
        settle { (-2..2).all { list(page(pager, it)).childCount == titles.size } }

        // DateFormatSymbols.weekdays is indexed by the Calendar DAY_OF_WEEK values, so the lookup
        // below needs no shift.
        val weekdays = DateFormatSymbols(Locale("uk")).weekdays
        val expectedDays = (-2..2).map { offset ->
            val day = Calendar.getInstance().apply { add(Calendar.DATE, offset) }
            val title = if (offset == 0) "Сьогодні" else weekdays[day.get(Calendar.DAY_OF_WEEK)].replaceFirstChar { it.uppercase() }
            "$title | ${day.time.format("dd.MM")}"
        }
        assertEquals(expectedDays, rows(days))
        for (day in -2..2) {
            // Theme 0 maps to channel 28 in the request path, and each of the five days must have
            // been asked for.
            assertTrue(ApiServer.requests.contains("tv/schedule/28/${requested(day)}"))
            assertEquals(titles, rows(list(page(pager, day))).map { it.substringAfter(" | ") })
        }
        // Tomorrow's rows all begin with a HH:mm time, so "now" appears only on today's list.
        assertTrue(rows(list(page(pager, 1))).all { it.matches(Regex("\\d\\d:\\d\\d \\| .+")) })
        // Before 06:00 today's page holds yesterday's grid, where nothing is on air.
        if (requested(0) == Calendar.getInstance().time.format("yyyyMMdd")) {
            val today = list(page(pager, 0))
            assertEquals("Зараз | ${titles[onAir]}", rows(today)[onAir])
            val black = ContextCompat.getColor(activity, R.color.black_translucent)
            assertEquals(black, (today.getChildAt(onAir).background as ColorDrawable).color)
        }

        // The fifth entry of the day strip selects page 4, so strip index and pager index must
        // match.
        days.getChildAt(4).performClick()
        assertEquals(4, pager.requireView().findViewById<ViewPager>(R.id.programViewPager).currentItem)

        val before = ApiServer.requests.size
        // Pulling to refresh on the page two days ahead must send a new request, and the last one
        // must be that day's schedule.
        pull(page(pager, 2).requireView().findViewById(R.id.swipeRefreshLayout))
        settle { ApiServer.requests.size > before }
        assertEquals("tv/schedule/28/${requested(2)}", ApiServer.requests.last())
    }

    @Test
    fun programShownAgainFromTheBackStackLoadsEachDayOnce() {
        val activity = launch()
        val pager = tab<FragmentProgramViewPager>(activity, 0, 1)
        settle { (-2..2).all { list(page(pager, it)).childCount > 0 } }
        activity.navigation.display(InfoFragment())
        settle { shownFragment(activity) is InfoFragment }
        activity.navigation.back()
        settle { shownFragment(activity) is TabsFragment && (-2..2).all { list(page(pager, it)).childCount > 0 } }

        // Counted before switching to theme 1 (channel 29). Exactly one more request for the
        // earliest day afterwards shows the pages kept after the back stack reload each day once.
        val before = ApiServer.requests.count { it == "tv/schedule/29/${requested(-2)}" }
        activity.navigation.onChannelPressed(1)
        val (titles, _) = standInDay(1)
        settle { (-2..2).all { rows(list(page(pager, it))).map { row -> row.substringAfter(" | ") } == titles } }
        assertEquals(before + 1, ApiServer.requests.count { it == "tv/schedule/29/${requested(-2)}" })
    }

    @Test
    fun reminderIsSetFiredOpenedAndDeleted() {
        // Built with its own controller instead of launch(), so that newIntent can be delivered to
        // this activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        settle { App.instance()!!.appData.streams.isNotEmpty() }
        // Theme 1 and the page two days ahead, whose first program still lies ahead, so its ring
        // must show.
        val pager = tab<FragmentProgramViewPager>(activity, 1, 1)
        val later = list(page(pager, 2))
        settle { later.childCount > 0 }
        val ring = later.getChildAt(0).findViewById<ImageView>(R.id.ring)
        assertEquals(View.VISIBLE, ring.visibility)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val date = Calendar.getInstance().apply { add(Calendar.DATE, 2) }.time.format("yyyy-MM-dd")
        // Carries only the start time and title of that first row; the other fields are empty.
        val schedule = Schedule("$date 00:00:00", "", "", "", "", "", "Нічна музика")

        ring.performClick()
        assertEquals(1, alarms.scheduledAlarms.size)
        assertEquals("Нагадування встановлено", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_ring_activated, shadowOf(ring.drawable).createdFromResId)
        // Asked through a second, unstarted MainActivity, so the alarm record must be readable
        // outside the activity that set it.
        assertTrue(NotificationCreator.hasAlarmSet(Robolectric.buildActivity(MainActivity::class.java).get(), schedule))

        // A second click cancels: no alarm is left and the icon returns to ring_red.
        ring.performClick()
        assertEquals(0, alarms.scheduledAlarms.size)
        assertFalse(NotificationCreator.hasAlarmSet(activity, schedule))
        assertEquals(R.drawable.ring_red, shadowOf(ring.drawable).createdFromResId)

        // A third click sets the reminder again so that it can be fired. The notification must
        // carry the program title and an intent with channel 1.
        ring.performClick()
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        settle()
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("Нічна музика", shadowOf(notifications.single()).contentTitle)
        val open = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(1, open.getIntExtra(CHANNEL_ID, -1))

        // Going home and setting theme 0 first means only the reminder's intent can bring back
        // theme 1 and the tabs.
        activity.navigation.home()
        activity.appViewModel.appTheme.value = 0
        controller.newIntent(open)
        settle { shownFragment(activity) is TabsFragment }
        assertEquals(1, activity.appViewModel.appTheme.value)
        // The same intent must also work when it starts a new activity rather than reaching a
        // running one.
        val fresh = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        settle { shownFragment(fresh) is TabsFragment }
        assertEquals(1, fresh.appViewModel.appTheme.value)
    }

    @Test
    fun presentersLoadPageByPageUntilAShortPage() {
        val activity = launch()
        val leading = tab<FragmentLeading>(activity, 0, 2)
        val grid = list(leading)
        // The first page holds 20 presenters, shown in two columns.
        settle { grid.adapter!!.itemCount == 20 && grid.childCount > 0 }
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals("Олена Коваль", rows(grid)[0])
        assertTrue(grid.getChildAt(0).findViewById<ImageView>(R.id.photo) != null)

        grid.scrollBy(0, 100_000)
        // Scrolling to the end loads page 2, which has only two presenters. That short page must
        // stop paging, so page 3 is never asked for.
        settle { grid.adapter!!.itemCount == 22 }
        assertEquals(22, grid.adapter!!.itemCount)
        grid.scrollBy(0, 100_000)
        settle()
        assertFalse(ApiServer.requests.contains("tv/hosts/28/20/3"))

        // The list can be pulled only at its top.
        grid.scrollToPosition(0)
        settle()
        pull(leading.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        // A refresh drops the later pages and keeps only the 20 of page 1.
        settle { grid.adapter!!.itemCount == 20 }
        assertEquals(20, grid.adapter!!.itemCount)

        activity.appViewModel.appTheme.value = 1
        // Switching to theme 1 reloads from page 1 for channel 29, which has three presenters.
        settle { grid.adapter!!.itemCount == 3 }
        assertEquals(3, grid.adapter!!.itemCount)
        assertTrue(ApiServer.requests.contains("tv/hosts/29/20/1"))
    }
}
