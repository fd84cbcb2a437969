package caldato.tv

import android.graphics.Color
import caldato.tv.adapters.home.RecyclerAdapterHome
import caldato.tv.extensions.findNowPlayingIndex
import caldato.tv.pojo.OnAir
import caldato.tv.pojo.Stream
import caldato.tv.utils.asApiChannel
import caldato.tv.utils.asStatusBarColor
import caldato.tv.utils.asThemeTabColor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/**
 * The rules the home screen rests on: which program is on air, which rows follow it, which API
 * channel a theme is, and the colour used when a stream's colour is missing or malformed.
 */
@RunWith(AppRunner::class)
class HomeRulesTest {

    @Test
    fun findNowPlayingIndexTakesTheLastStartedProgram() {
        assertEquals(-1, mutableListOf(program(5), program(65)).findNowPlayingIndex())
        assertEquals(1, mutableListOf(program(-90), program(-30), program(30)).findNowPlayingIndex())
        // Unsorted input is sorted by start first.
        val unsorted = mutableListOf(program(30, "next"), program(-30, "now"), program(-90, "before"))
        assertEquals(1, unsorted.findNowPlayingIndex())
        assertEquals(listOf("before", "now", "next"), unsorted.map { it.title })
        // Starts a month apart differ by more than an Int holds.
        val monthApart = mutableListOf(program(-10, "now"), program(-30 * 24 * 60, "old"))
        assertEquals(1, monthApart.findNowPlayingIndex())
        assertEquals(listOf("old", "now"), monthApart.map { it.title })
    }

    @Test
    fun homeListShowsTheOnAirProgramAndAtMostThreeAfterIt() {
        val adapter = RecyclerAdapterHome(RuntimeEnvironment.getApplication())
        adapter.setSchedule(mutableListOf(program(-60, "a"), program(-10, "b"), program(20, "c"), program(50, "d"), program(80, "e"), program(110, "f")))
        assertEquals(4, adapter.itemCount)
        adapter.setOnAir(OnAir(null, "b", null, null, null, null, null, null, null, null))
        assertEquals(5, adapter.itemCount)

        // At the end of the day fewer follow; the on-air row stays first.
        adapter.setSchedule(mutableListOf(program(-60, "a"), program(-10, "b"), program(20, "c")))
        assertEquals(3, adapter.itemCount)
        // Nothing on air yet: no program rows.
        adapter.setSchedule(mutableListOf(program(20, "c")))
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun themeIndexMapsToApiChannel() {
        assertEquals(28, 0.asApiChannel())
        assertEquals(29, 1.asApiChannel())
        assertEquals(29, (null as Int?).asApiChannel())
    }

    @Test
    fun missingOrMalformedColourFallsBackToDarkBlue() {
        val fallback = Color.parseColor("#001C50")
        val streams = App.instance()!!.appData.streams
        val onAir = OnAir(null, "", null, null, null, null, null, null, null, null)
        streams += Stream("a", 28, "", null, null, null, null, null, null, "#12345", null, onAir)
        streams += Stream("b", 29, "", null, null, null, null, null, null, "#102030", "", onAir)
        assertEquals(fallback, 0.asStatusBarColor())
        assertEquals(Color.parseColor("#102030"), 1.asStatusBarColor())
        assertEquals(fallback, 0.asThemeTabColor())
        assertEquals(fallback, 1.asThemeTabColor())
    }
}
