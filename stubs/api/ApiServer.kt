// Stand-in for the app's JSON API (BASE_URL in network/ApiModel.kt), which can't be reached here.
// A small HTTP server on 127.0.0.1 that serves the paths of network/Api.kt in the Data envelope,
// computed from data.json beside it, plus the channels' HLS playlists and images. start() points the
// app at it through the system property caldato.tv.api.
package stubs.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

private const val FAILURE = """{"success":false,"data":null}"""

object ApiServer {
    private val dir = File("stubs/api")
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val data = gson.fromJson(File(dir, "data.json").readText(), JsonObject::class.java)
    private val channels = data.getAsJsonArray("channels").map { it.asJsonObject }
    private var server: HttpServer? = null

    /** Paths requested so far, oldest first. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    lateinit var url: String
        private set

    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
            url = "http://127.0.0.1:${server!!.address.port}/"
            System.setProperty("caldato.tv.api", url)
        }
        return url
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        requests += path
        val parts = path.split('/')
        try {
            when {
                path == "tv/channels" -> ok(exchange, channels.map { stream(it) })
                path == "tv/onair" -> ok(exchange, channels.associate { it["id"].asString to onAir(it, Date()) })
                path == "tv/aboutAPP" -> ok(exchange, data["about"].asString)
                parts.size == 4 && parts[1] == "schedule" -> {
                    val day = parseDay(parts[3])
                    val channel = channel(parts[2])
                    if (channel == null || day == null) fail(exchange) else ok(exchange, schedule(channel, day))
                }
                parts.size == 5 && parts[1] == "hosts" -> {
                    val channel = channel(parts[2]) ?: return fail(exchange)
                    val count = parts[3].toInt()
                    val page = parts[4].toInt()
                    if (page < 1) return send(exchange, 404, "application/json", FAILURE.toByteArray())
                    val hosts = channel.getAsJsonArray("hosts").map { it.asString }
                    val from = ((page - 1) * count).coerceIn(0, hosts.size)
                    ok(exchange, hosts.subList(from, (from + count).coerceAtMost(hosts.size)).mapIndexed { i, name -> host(channel, from + i, name) })
                }
                parts.size == 2 && parts[0] == "live" -> send(exchange, 200, "application/vnd.apple.mpegurl", playlist().toByteArray())
                parts.size == 2 && parts[0] == "files" && File(dir, path).isFile -> send(exchange, 200, "image/png", File(dir, path).readBytes())
                else -> send(exchange, 404, "application/json", FAILURE.toByteArray())
            }
        } catch (e: NumberFormatException) {
            fail(exchange)
        }
    }

    private fun channel(id: String) = channels.firstOrNull { it["id"].asString == id }

    private fun parseDay(date: String): Date? {
        val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
        return if (date.matches(Regex("\\d{8}"))) runCatching { format.parse(date) }.getOrNull() else null
    }

    private fun stream(channel: JsonObject): Map<String, Any?> {
        val id = channel["id"].asInt
        return mapOf(
            "channel" to channel["channel"].asString,
            "id" to id,
            "stream" to "${url}live/$id.m3u8",
            "image" to "${url}files/logo$id.png",
            "facebook" to channel["facebook"].takeUnless { it.isJsonNull }?.asString,
            "facebook_scheme" to null,
            "youtube" to channel["youtube"].takeUnless { it.isJsonNull }?.asString,
            "youtube_scheme" to null,
            "light_color" to channel["light_color"].asString,
            "default_color" to channel["default_color"].asString,
            "dark_color" to channel["dark_color"].asString,
            "on_air" to onAir(channel, Date())
        )
    }

    /** The programs of that day, each till the next one starts, the last till the day's end. */
    private fun schedule(channel: JsonObject, day: Date): List<Map<String, String>> {
        val dayText = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day)
        val starts = channel.getAsJsonArray("programs").map { it.asJsonArray }
        return starts.mapIndexed { i, program ->
            val till = if (i + 1 < starts.size) "$dayText ${starts[i + 1][0].asString}:00" else "$dayText 23:59:59"
            mapOf(
                "from" to "$dayText ${program[0].asString}:00",
                "till" to till,
                "title" to program[1].asString,
                "short" to program[1].asString,
                "image" to "${url}files/image.png",
                "thumb" to "${url}files/image.png",
                "link" to "${url}program/${channel["id"].asString}/$i"
            )
        }
    }

    private fun onAir(channel: JsonObject, now: Date): Map<String, String?> {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val program = schedule(channel, now).last { format.parse(it["from"]!!)!! <= now }
        return mapOf(
            "stream" to "${url}live/${channel["id"].asString}.m3u8",
            "title" to program["title"], "short" to program["short"], "descr" to program["short"],
            "image" to program["image"], "thumb" to program["thumb"], "hosts" to null, "guests" to null,
            "from" to program["from"], "till" to program["till"]
        )
    }

    private fun host(channel: JsonObject, index: Int, name: String) = mapOf(
        "id" to "${channel["id"].asString}-${index + 1}",
        "name" to name,
        "descr" to name,
        "short" to name,
        "programs" to "",
        "image" to "${url}files/host.png",
        "thumb" to "${url}files/host.png",
        "link" to "${url}hosts/${channel["id"].asString}/${index + 1}"
    )

    /**
     * The playlist lists no media segments, so a player gets nothing to play from it, unlike the
     * channels' real live streams, which carry video segments.
     */
    private fun playlist() = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"

    private fun ok(exchange: HttpExchange, value: Any) =
        send(exchange, 200, "application/json", gson.toJson(mapOf("success" to true, "data" to value)).toByteArray())

    private fun fail(exchange: HttpExchange) =
        send(exchange, 200, "application/json", FAILURE.toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
