/*
 * Shows a program schedule as a horizontal strip of day buttons above a ViewPager of day pages,
 * and keeps the two in step. Clicking a day moves the pager to that page, and each page change
 * moves the strip's highlight. Both start from the shared selectedDay. The strip's first scroll
 * runs in a post callback, so it happens after layout.
 */
package caldato.tv.fragments.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import caldato.tv.R
import caldato.tv.adapters.RecyclerAdapterDays
import caldato.tv.adapters.ViewPagerAdapterProgram
import caldato.tv.adapters.selectedDay
import caldato.tv.extensions.appViewModel
import caldato.tv.extensions.dp
import caldato.tv.extensions.onPageChanged
import caldato.tv.fragments.BaseFragment

class FragmentProgramViewPager : BaseFragment() {
    private lateinit var viewPagerAdapter: ViewPagerAdapterProgram

    /**
     * Created with the fragment rather than the view, so the same adapter is reattached whenever
     * the view is recreated.
     */
    private val recyclerAdapterDays = RecyclerAdapterDays()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_program_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed for the view's lifetime; a null theme value throws here.
        appViewModel()?.appTheme?.observe(viewLifecycleOwner, Observer {
            recyclerAdapterDays.theme = it!!
        })

        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).adapter = recyclerAdapterDays

        recyclerAdapterDays.onClick = {
            requireView().findViewById<ViewPager>(R.id.programViewPager)?.setCurrentItem(it)
        }

        // Centre the middle day when it is selected, otherwise scroll the selected day into view
        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).post {
            if (selectedDay == 2) {
                val displayMetrics = context?.resources?.displayMetrics
                val width = displayMetrics?.widthPixels ?: 0
                // Example: if 100.dp() is 300 px, five slots take 1500 px. On a 1080 px screen the
                // offset is 420, and the strip scrolls by 210. A screen wider than five slots
                // gives an offset of 0 or less, so no scroll happens.
                val offset = 100.dp() * 5 - width
                if (offset > 0) {
                    requireView().findViewById<RecyclerView>(R.id.daysRecyclerView)?.scrollBy((offset / 2).toInt(), 0)
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.daysRecyclerView)
                    ?.scrollToPosition(selectedDay)
            }
        }

        // The child fragment manager keeps the page fragments nested under this fragment's
        // lifecycle.
        viewPagerAdapter = ViewPagerAdapterProgram(childFragmentManager)

        // A limit of 4 keeps up to four pages on each side alive, so swiping does not rebuild
        // them.
        requireView().findViewById<ViewPager>(R.id.programViewPager).offscreenPageLimit = 4
        requireView().findViewById<ViewPager>(R.id.programViewPager).adapter = viewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.programViewPager).setCurrentItem(selectedDay)
        // Registered after setCurrentItem, so the first page is not reported here. Only pages 0
        // and 4 scroll the strip to its ends.
        requireView().findViewById<ViewPager>(R.id.programViewPager).onPageChanged {
            recyclerAdapterDays.setCurrentIndex(it)
            if (it == 0 || it == 4) {
                requireView().findViewById<RecyclerView>(R.id.daysRecyclerView)?.smoothScrollToPosition(it)
            }
        }
    }
}
