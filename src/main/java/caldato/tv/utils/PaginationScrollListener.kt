package caldato.tv.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Items from the end of the list at which the next page is asked for.
 */
private const val THRESHOLD = 4

/**
 * Asks once for the next page (2, 3, …) when the list is scrolled near its end. The list must grow
 * before the page after is asked for.
 */
class PaginationScrollListener(private val loadPage: (page: Int) -> Unit) : RecyclerView.OnScrollListener() {
    private var page = 1
    private var askedAtCount = -1
    private var enabled = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = layoutManager.itemCount
        if (enabled && count > 0 && count > askedAtCount && layoutManager.findLastVisibleItemPosition() >= count - THRESHOLD) {
            askedAtCount = count
            loadPage(++page)
        }
    }

    /**
     * Starts again after page 1.
     */
    fun reset() {
        page = 1
        askedAtCount = -1
        enabled = true
    }

    /**
     * False after a short page: no page is asked for until reset.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
