package caldato.tv

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import caldato.tv.network.Api
import caldato.tv.network.getApi
import caldato.tv.pojo.Schedule
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import stubs.api.ApiServer

/**
 * Runs the app as the phone would: the manifest's content providers are created (Firebase's init
 * provider among them), and the API stand-in, shared by every sandbox, serves it.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        ApiServer.start()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubs.api").build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass("com.google.firebase.FirebaseApp")
            .getMethod("clearInstancesForTest").invoke(null)
        super.afterTest(method, bootstrappedMethod)
    }
}

/**
 * The app's Api at a host that can't be resolved; a new name each time, as the JVM caches a failed
 * lookup under a shorter message.
 */
fun unresolvableApi(): Api = getApi(Api::class.java, "http://api${System.nanoTime()}.unresolvable.test/")

/**
 * Lets the main looper's clock and the network move on until the condition holds (10 s at most).
 */
fun settle(condition: () -> Boolean = { false }) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/**
 * Starts the launcher activity as the phone would and lets its first requests settle.
 */
fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    settle { ApiServer.requests.contains("tv/channels") && App.instance()!!.appData.streams.isNotEmpty() }
    settle { shownFragment(activity) != null }
    return activity
}

fun shownFragment(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

/**
 * A program that starts that many minutes from now and lasts half an hour.
 */
fun program(startsInMinutes: Int, title: String = "p$startsInMinutes") = Schedule(
    timeFormat.format(Date(System.currentTimeMillis() + startsInMinutes * 60_000L)),
    "", "", "",  "",
    timeFormat.format(Date(System.currentTimeMillis() + (startsInMinutes + 30) * 60_000L)), title
)

/**
 * The titles of that channel's (theme index) programs in the stand-in's data, and the index of the
 * one on air now.
 */
fun standInDay(theme: Int): Pair<List<String>, Int> {
    val data = Gson().fromJson(File("stubs/api/data.json").readText(), JsonObject::class.java)
    val programs = data.getAsJsonArray("channels")[theme].asJsonObject.getAsJsonArray("programs").map { it.asJsonArray }
    val now = SimpleDateFormat("HH:mm", Locale.US).format(Date())
    return programs.map { it[1].asString } to programs.indexOfLast { it[0].asString <= now }
}

/**
 * The texts of the visible TextViews under the view, in layout order.
 */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The visible rows of a list, each as its texts joined by " | ".
 */
fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }

/**
 * Pulls the list down: what the refresh gesture does at its end.
 */
fun pull(refresh: SwipeRefreshLayout) {
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
