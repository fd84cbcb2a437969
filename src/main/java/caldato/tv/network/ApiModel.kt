/*
 * Wraps each endpoint in a function that enqueues the call and passes the envelope's data to a
 * lambda only on success. Any failure skips the lambda and goes through failure() to every
 * registered RetrofitFailureCallback instead: a non-2xx status, a false success flag, or a
 * transport error from Callback.onFailure. The module-level api instance and listener list are
 * shared by all requests, so a listener only hears of failures that happen after it is added.
 */
package caldato.tv.network

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Date
import retrofit2.Call
import retrofit2.Response
import caldato.tv.extensions.format
import caldato.tv.extensions.if_
import caldato.tv.pojo.Data
import caldato.tv.pojo.OnAirWrapper
import caldato.tv.pojo.Schedule
import caldato.tv.pojo.Stream
import caldato.tv.pojo.TvHost
import caldato.tv.utils.asApiChannel

const val BASE_URL = "https://api.caldato.media/"
/**
 * Page size for host listings, placed into the hosts path in Api.
 */
const val COUNT = 20

/**
 * Every request in this file goes through this single instance. Its address is the system property
 * caldato.tv.api, BASE_URL when that is not set.
 */
val api = getApi(Api::class.java, System.getProperty("caldato.tv.api", BASE_URL))

fun addRetrofitFailureCallback(callback: RetrofitFailureCallback) {
    failureCallbacks.add(callback)
}

fun removeRetrofitFailureCallback(callback: RetrofitFailureCallback) {
    failureCallbacks.remove(callback)
}

/**
 * Adding the same callback twice makes it notified twice, and each remove takes out one copy.
 */
private val failureCallbacks: MutableList<RetrofitFailureCallback> = mutableListOf()

/**
 * A null message, such as from a Throwable without one, notifies no listener.
 */
internal fun failure(error: String?) {
    if (error != null) {
        // A failed DNS lookup is treated as the network being unavailable
        val noInternet = error.contains("Unable to resolve host")
        failureCallbacks.forEach {
            if (noInternet) it.networkUnavailable()
            else it.failed(error)
        }
    }
}

/**
 * With no error body, the message is empty, so listeners get failed(""). An example is HTTP 200
 * with success false.
 */
private fun failure(response: Response<*>) {
    failure(if (response.errorBody() != null) toString(response) else "")
}

/**
 * Reads one byte at a time until end of stream. A null stream fails at the !! instead of giving an
 * empty string. The bytes are decoded with the platform default charset.
 */
fun toString(stream: InputStream?): String {
    val input = BufferedInputStream(stream!!)
    val buf = ByteArrayOutputStream()
    var next = -1
    try {
        // The first read sits outside the loop, so if it fails, next stays -1 and the result is
        // empty.
        next = input.read()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    while (next != -1) {
        buf.write(next)
        try {
            next = input.read()
        } catch (e: IOException) {
            e.printStackTrace()
            // A failed read ends the body here, with what was read so far.
            next = -1
        }
    }
    return buf.toString()
}

fun toString(response: Response<*>): String {
    return toString(response.errorBody()?.byteStream())
}

/**
 * True only for a 2xx status with the envelope's success flag true. Otherwise it reports the
 * failure itself, so callers only branch on the result.
 */
private fun <T: Any> Response<Data<T>>.isSuccess(): Boolean {
    val isSuccess = isSuccessful && body()?.success == true
    if (!isSuccess) failure(this)
    return isSuccess
}

fun getOnAir(callback: (OnAirWrapper?) -> Unit) {
    api.getOnAir().enqueue(object : Callback<Data<OnAirWrapper>> {
        override fun onResponse(call: Call<Data<OnAirWrapper>>, response: Response<Data<OnAirWrapper>>) {
            response.isSuccess().if_ {
                // The !! holds because isSuccess already required body() to be non-null with
                // success true.
                callback(response.body()!!.data)
            }
        }
    })
}

fun getStreams(callback: (List<Stream>?) -> Unit) {
    api.getStreams().enqueue(object : Callback<Data<List<Stream>>> {
        override fun onResponse(call: Call<Data<List<Stream>>>, response: Response<Data<List<Stream>>>) {
            response.isSuccess().if_ {
                callback(response.body()!!.data)
            }
        }
    })
}

/**
 * Requests today's schedule, with the date from the device clock formatted as eight digits: year,
 * month, day.
 */
fun getSchedule(channel: Int?, callback: (List<Schedule>?) -> Unit) {
    api.getSchedule(channel.asApiChannel(), Calendar.getInstance().time.format("yyyyMMdd")).enqueue(object : Callback<Data<List<Schedule>>> {
        override fun onResponse(call: Call<Data<List<Schedule>>>, response: Response<Data<List<Schedule>>>) {
            response.isSuccess().if_ {
                callback(response.body()!!.data)
            }
        }
    })
}

/**
 * Only the calendar day of time is sent, since the format drops the time of day.
 */
fun getSchedule(channel: Int, time: Date, callback: (List<Schedule>?) -> Unit) {
    api.getSchedule(channel.asApiChannel(), time.format("yyyyMMdd")).enqueue(object : Callback<Data<List<Schedule>>> {
        override fun onResponse(call: Call<Data<List<Schedule>>>, response: Response<Data<List<Schedule>>>) {
            response.isSuccess().if_ {
                callback(response.body()!!.data)
            }
        }
    })
}

fun getHosts(channel: Int?, page: Int, callback: (List<TvHost>?) -> Unit) {
    // A null channel stays null, because the safe call skips asApiChannel.
    api.getHosts(channel?.asApiChannel(), page).enqueue(object : Callback<Data<List<TvHost>>> {
        override fun onResponse(call: Call<Data<List<TvHost>>>, response: Response<Data<List<TvHost>>>) {
            response.isSuccess().if_ {
                callback(response.body()!!.data)
            }
        }
    })
}

fun getInfo(callback: (String?) -> Unit) {
    api.getInfo().enqueue(object : Callback<Data<String>> {
        override fun onResponse(call: Call<Data<String>>?, response: Response<Data<String>>) {
            // Unlike the other requests, this one checks only the HTTP status, so data is
            // delivered even when the envelope's success flag is false.
            if (response.isSuccessful) callback(response.body()!!.data)
            else failure(response)
        }
    })
}
