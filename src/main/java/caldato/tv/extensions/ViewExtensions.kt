/*
 * View helpers for fading, marquee text, Glide image loading with rounded corners, pull-to-refresh
 * dismissal, page-change callbacks, visibility and scroll-driven pagination. Pagination keeps one
 * PaginationScrollListener per RecyclerView in the paginators map: pagination() must run first to
 * register it, after which resetPagination() and setCanPaginate() forward to that listener and
 * otherwise do nothing. Image loads share one RequestOptions whose error drawable replaces any
 * image that fails to load.
 */
package caldato.tv.extensions

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import caldato.tv.R
import caldato.tv.utils.PaginationScrollListener
import java.lang.ref.WeakReference
import java.util.WeakHashMap

private val requestOptions = RequestOptions().error(R.drawable.placeholder)
/**
 * One listener per RecyclerView, so pagination() can replace it and reset/setCanPaginate can reach
 * it. Both are held weakly: the list itself keeps its listener, and a closed screen's list can go.
 */
private val paginators = WeakHashMap<RecyclerView, WeakReference<PaginationScrollListener>>()

fun getRequestOptions() = requestOptions

fun View.fadeIn() {
    // Animates from the current alpha up to 1 over 700 ms, so the view must already be transparent
    // for a visible fade.
    val anim = ObjectAnimator.ofFloat(this, View.ALPHA, 1f)
    anim.duration = 700
    anim.start()
}

fun TextView.ellipsizeMarquee() {
    isSingleLine = true
    // Marquee scrolls only on a single-line, selected view; the settings apply after 1000 ms, then
    // scroll up to 5 times.
    postDelayed({
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = 5
        isSelected = true
    }, 1000L)
}

fun ImageView.loadAvatarWithRoundedCorners(path: String?, value: Float) {
    // value is a radius in dp, converted with this view's metrics; 8f at density 2.0 becomes 16
    // px.
    val dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            value, context.resources.displayMetrics).toInt()

    Glide.with(context)
            .load(path)
            .apply(requestOptions.transforms(CenterCrop(), RoundedCornersTransformation(dp, 0, RoundedCornersTransformation.CornerType.ALL)))
            .into(this)
}

fun ImageView.loadBroadcastAvatar(path: String?) {
    Glide.with(context)
            .load(path)
            .apply(requestOptions.transforms(CenterCrop(), RoundedCornersTransformation(20.dp().toInt(), 0, RoundedCornersTransformation.CornerType.OTHER_TOP_LEFT)))
            .into(this)
}

fun RecyclerView.resetPagination() {
    paginators[this]?.get()?.reset()
}

fun RecyclerView.setCanPaginate(can: Boolean) {
    paginators[this]?.get()?.setEnabled(can)
}

fun RecyclerView.pagination(callback: (Int) -> Unit) {
    if (paginators.containsKey(this)) {
        // Removes the earlier listener so only the newest callback fires on scroll.
        removeOnScrollListener(paginators[this]!!.get()!!)
    }

    val listener = PaginationScrollListener {
        callback(it)
    }

    addOnScrollListener(listener)
    paginators[this] = WeakReference(listener)
}

fun TextView.setTextColor(b: Boolean, trueColor: Int, falseColor: Int) {
    setTextColor(b.ifElse(trueColor, falseColor))
}

fun SwipeRefreshLayout.hideWithDelay() {
    // Clears the refresh spinner after 500 ms rather than at once.
    post(500) {
        it.isRefreshing = false
    }
}

fun <T : View> T.post(delay: Long, callback: (T) -> Unit) {
    postDelayed({ callback.invoke(this) }, delay)
}

fun ViewPager.onPageChanged(callback: (Int) -> Unit) {
    // Each call adds another listener; only page selection is reported.
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            callback.invoke(position)
        }
    })
}

fun View.visible(f: Boolean) {
    // false uses GONE, so the view also gives up its layout space.
    visibility = f.ifElse(View.VISIBLE, View.GONE)
}
