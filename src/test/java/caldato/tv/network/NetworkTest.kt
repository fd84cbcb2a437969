/*
 * Calls the functions of caldato.tv.network against ApiServer and checks what reaches each
 * callback and the shared failure listeners. JUnit builds a new instance for each test, so the
 * listener is added per test and removed after it, and failures holds only that test's
 * networkUnavailable and failed calls. await turns a call that reports through a callback into a
 * returned value.
 */
package caldato.tv.network

import caldato.tv.AppRunner
import caldato.tv.extensions.format
import caldato.tv.pojo.Data
import caldato.tv.pojo.Stream
import caldato.tv.settle
import caldato.tv.unresolvableApi
import java.io.IOException
import java.io.InputStream
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Call
import retrofit2.Response

@RunWith(AppRunner::class)
class NetworkTest {
    private val failures = mutableListOf<String>()
    private val listener = object : RetrofitFailureCallback {
        override fun networkUnavailable() {
            failures += "networkUnavailable"
        }

        override fun failed(error: String) {
            failures += "failed $error"
        }
    }

    init {
        addRetrofitFailureCallback(listener)
    }

    @After
    fun tearDown() = removeRetrofitFailureCallback(listener)

    /**
     * result stays null until the callback runs, and the wait ends only once it holds a value.
     */
    private fun <T> await(call: ((T?) -> Unit) -> Unit): T {
        var result: T? = null
        call { result = it }
        settle { result != null }
        return result!!
    }

    @Test
    fun everyCallHandsParsedDataToItsCallback() {
        val streams = await<List<Stream>> { getStreams(it) }
        // The channel order and ids follow data.json. The second channel has no facebook link, so
        // the JSON null must come through as a Kotlin null.
        assertEquals(listOf(28, 29), streams.map { it.id })
        assertEquals("Caldato Культура", streams[1].channel)
        assertTrue(streams[0].stream.endsWith("live/28.m3u8"))
        assertEquals(null, streams[1].facebook)

        val onAir = await { getOnAir(it) }
        // Both values are taken from the same day's schedule at the current time, so the titles
        // agree.
        assertEquals(onAir.airFirst.title, streams[0].on_air.title)

        assertEquals("Нічний ефір", await { getSchedule(0, it) }[0].title)
        val day = await { getSchedule(1, Date(), it) }
        assertEquals("Нічна музика", day[0].title)
        // The second program of the day starts at 07:00 on today's date.
        assertEquals(Date().format("yyyy-MM-dd") + " 07:00:00", day[1].from)

        // Page 1 holds 20 presenters and page 2 the remaining two.
        assertEquals(20, await { getHosts(0, 1, it) }.size)
        assertEquals(listOf("Анна Гончар", "Роман Зінченко"), await { getHosts(0, 2, it) }.map { it.name })
        assertTrue(await { getInfo(it) }.startsWith("Caldato TV"))
        assertEquals(emptyList<String>(), failures)
    }

    @Test
    fun unsuccessfulAnswersAndHttpErrorsReachFailed() {
        // A date the API can't read (a year of nine digits) answers success: false.
        getSchedule(0, Date(Long.MAX_VALUE / 2)) { failures += "callback" }
        settle { failures.isNotEmpty() }
        assertEquals(listOf("failed "), failures)

        failures.clear()
        // Page 0 gets HTTP 404 with the failure JSON as its body. Unlike the case above, failed
        // receives that body text.
        getHosts(0, 0) { failures += "callback" }
        settle { failures.isNotEmpty() }
        assertEquals(listOf("failed {\"success\":false,\"data\":null}"), failures)
    }

    @Test(timeout = 10_000)
    fun anErrorBodyCutShortIsReadUpToTheBreak() {
        // Gives the bytes and then throws instead of returning -1, as a dropped connection would.
        // toString must keep what it read before the break, and the timeout stops the test if
        // reading loops.
        val cut = object : InputStream() {
            private val sent = "Bad Gateway".byteInputStream()
            override fun read() = sent.read().takeIf { it != -1 } ?: throw IOException("connection reset")
        }
        assertEquals("Bad Gateway", toString(cut))
    }

    @Test
    fun anUnresolvableHostReachesNetworkUnavailable() {
        // Only onResponse is overridden, so a lookup failure must go to the shared listeners as
        // networkUnavailable, never to onResponse.
        unresolvableApi().getStreams().enqueue(object : Callback<Data<List<Stream>>> {
            override fun onResponse(call: Call<Data<List<Stream>>>, response: Response<Data<List<Stream>>>) {
                failures += "response"
            }
        })
        settle { failures.isNotEmpty() }
        assertEquals(listOf("networkUnavailable"), failures)
    }
}
