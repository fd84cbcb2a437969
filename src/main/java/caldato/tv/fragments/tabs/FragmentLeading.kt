/*
 * Shows hosts from api().getHosts in a two-column grid, with pull-to-refresh and paging. load()
 * resets paging, shows the spinner, waits 500 ms and replaces the list with page 1. The pagination
 * callback appends later pages. Both requests pass the current theme value. The theme observer
 * starts loading, so every theme value it receives triggers a reload.
 */
package caldato.tv.fragments.tabs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import caldato.tv.R
import caldato.tv.adapters.RecyclerAdapterLeading
import caldato.tv.extensions.after
import caldato.tv.extensions.api
import caldato.tv.extensions.appViewModel
import caldato.tv.extensions.observe
import caldato.tv.extensions.pagination
import caldato.tv.extensions.resetPagination
import caldato.tv.extensions.setCanPaginate
import caldato.tv.fragments.BaseFragment

class FragmentLeading : BaseFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(
      R.layout.swipe_recycler_view,
      container,
      false
    )
  }

  /**
   * Created with the fragment rather than the view, so the adapter and its items survive view
   * recreation.
   */
  private val adapter = RecyclerAdapterLeading()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
      load()
    }

    requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
      layoutManager = GridLayoutManager(activity as Context, 2)
      adapter = this@FragmentLeading.adapter
    }

    // The first load also starts here, not directly in onViewCreated.
    appViewModel()?.appTheme?.observe(viewLifecycleOwner, Observer {
      load()
    })

    requireView().findViewById<RecyclerView>(R.id.recyclerView).pagination { page ->
      api()?.getHosts(appViewModel()?.appTheme?.value, page, observe {

        // A full page of 20 items means more may follow; a shorter page, such as 13 items, stops
        // further paging.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setCanPaginate(it.size == 20)

        adapter.addLeading(it)
      })
    }

  }

  private fun load() {
    // Paging state is reset before page 1 is fetched again.
    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.resetPagination()
    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
    after(500) {
      api()?.getHosts(appViewModel()?.appTheme?.value, 1, observe {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // The spinner is hidden first, and the list is replaced 150 ms later.
        after(150) {
          adapter.setLeading(it)
        }
      })
    }
  }

}
