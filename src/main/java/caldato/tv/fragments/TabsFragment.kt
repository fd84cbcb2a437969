/*
 * Builds a screen with three pager-backed tabs: a ViewPagerAdapter on the child fragment manager
 * supplies the pages, setupWithViewPager creates one tab per page, and the first three tabs then
 * get an icon and a title. The fragment then observes the app theme. On each value it receives, it
 * recolors the tab strip and divider and returns the pager to the first page.
 */
package caldato.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import caldato.tv.R
import caldato.tv.adapters.ViewPagerAdapter
import caldato.tv.extensions.appViewModel
import caldato.tv.utils.TabsViewPager
import caldato.tv.utils.asDividerColor
import caldato.tv.utils.asThemeTabColor

class TabsFragment : BaseFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) : View? {
    return inflater.inflate(
      R.layout.layout_tabs_with_view_pager,
      container,
      false
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<TabsViewPager>(R.id.viewPager).adapter = ViewPagerAdapter(childFragmentManager)
    // A limit of 2 keeps up to two pages on each side of the current one alive, so with three tabs
    // every page stays created whichever tab is showing.
    requireView().findViewById<TabsViewPager>(R.id.viewPager).offscreenPageLimit = 2
    requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<TabsViewPager>(R.id.viewPager))

    // These calls must come after setupWithViewPager, because that call rebuilds the tabs from the
    // adapter; if the adapter has fewer pages, getTabAt returns null and the tab is skipped.
    requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.setup(R.drawable.ic_tab_online, R.string.online)
    requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.setup(R.drawable.ic_tab_tv, R.string.program)
    requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.setup(R.drawable.ic_tab_leading, R.string.leading)


    // When appViewModel() returns null, no observer is registered and the colors from the layout
    // stay.
    appViewModel()?.appTheme?.observe(viewLifecycleOwner, Observer { theme ->
      requireView().findViewById<TabLayout>(R.id.tabLayout)?.setBackgroundColor(theme!!.asThemeTabColor())
      requireView().findViewById<View>(R.id.divider).setBackgroundColor(theme.asDividerColor())
      // Any theme change sends the user back to the first tab.
      requireView().findViewById<TabsViewPager>(R.id.viewPager).setCurrentItem(0)
    })

  }

}

private fun TabLayout.Tab.setup(@DrawableRes ic: Int, @StringRes title: Int) {
  setIcon(ic)
  setText(title)
}
