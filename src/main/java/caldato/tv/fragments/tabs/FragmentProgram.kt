/*
 * Shows the program schedule for one day on the channel chosen by the view model's appTheme. The
 * target day is `time`, which is set to now plus `day` days in onCreate. Loads run when the view
 * is created, on each theme change, on pull-to-refresh, and when the adapter reports a click
 * carrying a Calendar. Every load reads the channel when its delayed block runs.
 */
package caldato.tv.fragments.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Calendar
import caldato.tv.R
import caldato.tv.adapters.RecyclerAdapterPrograms
import caldato.tv.extensions.after
import caldato.tv.extensions.api
import caldato.tv.extensions.appViewModel
import caldato.tv.extensions.observe
import caldato.tv.fragments.BaseFragment
import caldato.tv.pojo.Schedule

class FragmentProgram : BaseFragment() {

    internal val adapter = RecyclerAdapterPrograms()

    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Offset in days from the current date, read only in onCreate, so it must be set before that
     * point. For example, day = 2 on the 10th gives the 12th.
     */
    var day = 0

    private val time = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        time.add(Calendar.DAY_OF_MONTH, day)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.swipe_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            loadSchedule(time)
        }

        layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
        }

        appViewModel()?.appTheme?.observe(viewLifecycleOwner, Observer {
            adapter.theme = it!!
            loadSchedule(time)
        })

        // A click loads the clicked date but leaves `time` unchanged, so later refreshes and theme
        // changes load `time`'s day again.
        adapter.onClick = { calendar ->
            calendar?.let { loadSchedule(it) }
        }

        // Only the day of the year is compared, not the year.
        adapter.today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)

        loadSchedule(time)
    }

    private fun loadSchedule(time: Calendar) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true

        after(500) {
            // If appTheme has no value when the block runs, no request is made and the spinner
            // stays on.
            appViewModel()?.appTheme?.value?.let { channel ->
                api()?.getSchedule(channel, time, observe { schedule: List<Schedule> ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false

                    after(150) {
                        adapter.setSchedule(schedule)
                    }
                })
            }
        }
    }
}
