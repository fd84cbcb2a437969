/*
 * Shared helpers for activities, fragments and contexts: unit conversion, status-bar tinting, a
 * main-thread delay, a single centred progress overlay, browser and intent launching, date parsing
 * and formatting, preferences access, and picking the currently airing entry from a schedule. The
 * fragment helpers activity(), api() and appViewModel() all go through owner(), which casts the
 * host activity to BaseActivity, so they yield null or do nothing before the fragment is attached.
 * Date helpers funnel through asDateWithFormat, so any parse failure turns into null, an empty
 * string or a zero timestamp further up.
 */
package caldato.tv.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import caldato.tv.BaseActivity
import caldato.tv.R
import caldato.tv.arch.ApiViewModel
import caldato.tv.arch.AppViewModel
import caldato.tv.fragments.BaseFragment
import caldato.tv.pojo.Schedule
import caldato.tv.utils.ColorUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale

/**
 * View id that marks the overlay added by showProgress, so hideProgress and repeat calls can find
 * it in the content root.
 */
private const val progressBarID = 10
/**
 * Bound to the main looper, so anything posted through after() or getHandler() runs on the UI
 * thread, whatever thread posts it.
 */
private val handler = Handler(Looper.getMainLooper())

/**
 * Converts dp to pixels with the system display metrics rather than a context's; at density 2.0,
 * 20.dp() gives 40f.
 */
fun Int.dp() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        toFloat(), Resources.getSystem().displayMetrics)

fun AppCompatActivity.adjustStatusBarColor(coefficient: Float) {
    statusBarColor(ColorUtils
            .getColor(resources.getColor(R.color.blueThemeColor), resources.getColor(R.color.darkThemeColor), coefficient))
}

fun AppCompatActivity.statusBarColor(color: Int) {
    this.window.statusBarColor = color
}

fun ViewGroup.inflate(layout: Int) =
        LayoutInflater.from(context).inflate(layout, this, false)

fun getHandler() = handler

fun after(duration: Long, callback: () -> Unit) {
    handler.postDelayed({ callback() }, duration)
}

fun Activity.showProgress() {
    val rootView = findViewById<ViewGroup>(android.R.id.content)
    // One overlay per activity: a second call while it is showing returns here.
    if (rootView.findViewById<View>(progressBarID) != null) {
        return
    }

    val progressBar = ProgressBar(this)
    val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

    lp.gravity = Gravity.CENTER
    progressBar.isIndeterminate = true
    progressBar.layoutParams = lp
    progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
    progressBar.setBackgroundResource(R.drawable.progress_bg)

    val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
    progressBar.setPadding(padding, padding, padding, padding)
    progressBar.id = progressBarID
    rootView.addView(progressBar)
}

fun Activity.hideProgress() {
    val rootView = findViewById<ViewGroup>(android.R.id.content)
    val progress = rootView.findViewById<View>(progressBarID)
    // Does nothing when no overlay is shown.
    progress?.let { rootView.removeView(it) }
}

fun Context.openBrowser(url: String?) {
    if (url != null) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        start(intent)
    }
}

fun Context.start(intent: Intent?) {
    intent?.let { startActivity(it) }
}

/**
 * Runs block only for true; false and null both skip it.
 */
fun Boolean?.if_(block: () -> Unit) {
    if (this == true) block.invoke()
}

fun BaseFragment.owner(): BaseActivity? {
    val activity = activity ?: return null
    // A plain cast: a host that is not a BaseActivity throws ClassCastException instead of giving
    // null.
    return activity as BaseActivity
}

fun BaseFragment.activity(block: (BaseActivity) -> Unit) {
    val a = owner()
    if (a != null) block(a)
}

fun BaseFragment.api(): ApiViewModel? {
    return owner()?.apiViewModel
}

fun BaseFragment.appViewModel(): AppViewModel? {
    return owner()?.appViewModel
}

/**
 * Parses with formatInput and renders with formatOutput; if parsing fails the result is an empty
 * string, not the input.
 */
fun String.formatAsDate(formatInput: String, formatOutput: String): String {
    val date = asDateWithFormat(formatInput)
    if (date != null) {
        return SimpleDateFormat(formatOutput, Locale.getDefault()).format(date)
    }

    return ""
}

fun String.asDateWithFormat(format: String): Date? {
    var date: Date? = null
    try {
        // Any exception, including a ParseException on text that does not match the pattern,
        // leaves date null.
        date = SimpleDateFormat(format, Locale.getDefault()).parse(this)
    } catch (e: Exception) {
        // it's OK
    }

    return date
}

fun Date.format(formatter: String): String {
    return SimpleDateFormat(formatter, Locale.getDefault()).format(this)
}

/**
 * Returns epoch milliseconds read in the default time zone, or null when the text does not match
 * the pattern.
 */
fun String.convertToTimeStamp(): Long? {
    return asDateWithFormat("yyyy-MM-dd HH:mm:ss")?.time
}

fun Context.toast(@StringRes message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.prefs(): SharedPreferences {
    return getSharedPreferences(packageName, Context.MODE_PRIVATE)
}

fun List<Schedule>.findNowPlayingIndex(): Int {
    // Sorts the receiver in place by start time, so callers see their list reordered; starts that
    // fail to parse count as 0 and sort first.
    Collections.sort(this, Comparator { o1, o2 ->
        val timeStamp1: Long = o1.from.convertToTimeStamp() ?: 0
        val timeStamp2: Long = o2.from.convertToTimeStamp() ?: 0
        timeStamp1.compareTo(timeStamp2)
    })

    val currentTime = Calendar.getInstance().timeInMillis
    var result = -1

    // Keeps the last index whose start is not after now. With starts at 10:00, 11:00 and 12:00 and
    // now at 11:30, indexes 0 and 1 qualify and 1 is returned; an empty list or only future starts
    // give -1.
    for ((index, value) in this.withIndex()) {
        val start = value.from.convertToTimeStamp() ?: 0L

        if (currentTime >= start) {
            result = index
        }
    }

    return result
}

/**
 * Both arguments are evaluated before the call, so pass values, not costly expressions.
 */
fun <T> Boolean.ifElse(ifTrue: T, ifFalse: T): T {
    return if (this) ifTrue else ifFalse
}
