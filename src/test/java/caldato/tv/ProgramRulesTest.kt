/*
 * Checks four rules of the program screens in Robolectric by binding row views directly and
 * reading them back. VHProgram decides when the reminder ring shows and when "now" replaces the
 * start time. PaginationScrollListener decides when to ask for a page, and ViewHolderDay decides
 * how a day is titled.
 */
package caldato.tv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.adapters.holders.VHProgram
import caldato.tv.adapters.holders.ViewHolderDay
import caldato.tv.utils.PaginationScrollListener
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/**
 * The rules the Program and Leading tabs rest on.
 */
@RunWith(AppRunner::class)
class ProgramRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Inflates with no parent, so each call gives a detached row built from the given layout.
     */
    private fun row(layout: Int) = View.inflate(context, layout, null)

    @Test
    fun ringShowsOnlyTenMinutesOrMoreBeforeTheStart() {
        val view = row(R.layout.row_program)
        VHProgram(view).bind(program(11))
        assertEquals(View.VISIBLE, view.findViewById<ImageView>(R.id.ring).visibility)
        // The same view is bound again, so bind must hide a ring an earlier bind showed. Offsets
        // 11 and 9 fall on either side of the ten-minute bound in the test's name.
        VHProgram(view).bind(program(9))
        assertEquals(View.GONE, view.findViewById<ImageView>(R.id.ring).visibility)
    }

    @Test
    fun onAirReadsNowOnTodaysListOnly() {
        val view = row(R.layout.row_program)
        val onAir = program(-5, "Новини")
        VHProgram(view).bind(onAir, today = true)
        assertEquals("Зараз", view.findViewById<TextView>(R.id.time).text.toString())
        VHProgram(view).bind(onAir, today = false)
        // Off today's list the start time is expected instead. For a from of the form yyyy-MM-dd
        // HH:mm:ss, characters 11 to 15 are the HH:mm part.
        assertEquals(onAir.from.substring(11, 16), view.findViewById<TextView>(R.id.time).text.toString())
    }

    @Test
    fun paginationAsksOncePerPageStopsAfterAShortPageAndRestartsOnReset() {
        var count = 20
        var last = 0
        val layoutManager = object : LinearLayoutManager(context) {
            override fun getItemCount() = count
            override fun findLastVisibleItemPosition() = last
        }
        val list = RecyclerView(context).apply { this.layoutManager = layoutManager }
        val pages = mutableListOf<Int>()
        val listener = PaginationScrollListener { pages += it }

        // With 20 items and item 0 last visible, the end is not reached and no page is asked for.
        listener.onScrolled(list, 0, 10)
        last = 19
        listener.onScrolled(list, 0, 10)
        // A second scroll at the same end asks nothing more, so page 2 is asked for only once.
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(2), pages)
        count = 40
        last = 39
        // Once the list grows to 40 and item 39 is reached, page 3 is asked for.
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(2, 3), pages)

        // While disabled, reaching the end of 45 items asks for nothing.
        listener.setEnabled(false)
        count = 45
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(2, 3), pages)

        // After reset the page count starts over, so the end of 20 items asks for page 2 again.
        listener.reset()
        count = 20
        last = 19
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(2, 3, 2), pages)
    }

    @Test
    fun dayTitleIsTodayOrTheUkrainianWeekday() {
        val view = row(R.layout.row_day)
        ViewHolderDay(view).bind(Calendar.getInstance(), true, 0)
        assertEquals("Сьогодні", view.findViewById<TextView>(R.id.title).text.toString())

        // 1 and 2 May 2024 were a Wednesday and a Thursday; the one that isn't today's day of month.
        val first = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != 1
        val day = Calendar.getInstance().apply { set(2024, Calendar.MAY, if (first) 1 else 2) }
        // The second argument is false here and true in the first bind; that is what picks between
        // the weekday and the today title.
        ViewHolderDay(view).bind(day, false, 1)
        assertEquals(if (first) "Середа" else "Четвер", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(if (first) "01.05" else "02.05", view.findViewById<TextView>(R.id.subtitle).text.toString())
    }
}
