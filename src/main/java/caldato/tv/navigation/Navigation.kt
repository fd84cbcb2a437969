/*
 * Maps the generic navigation onto this app's screens in R.id.container. One instance of each
 * screen fragment is reused for as long as this object lives.
 */
package caldato.tv.navigation

import caldato.tv.BaseActivity
import caldato.tv.R
import caldato.tv.extensions.after
import caldato.tv.fragments.FragmentHome
import caldato.tv.fragments.InfoFragment
import caldato.tv.fragments.NoInternetFragment
import caldato.tv.fragments.TabsFragment

class Navigation(val activity: BaseActivity)
    : BaseAppNavigation(activity) {

    override val mainContainer = R.id.container

    private val tabsFragment = TabsFragment()
    private val fragmentHome = FragmentHome()
    private val fragmentInfo = InfoFragment()
    private val networkUnavailable = NoInternetFragment()

    private fun displayTabsFragment() {
        root(tabsFragment)
    }

    fun home() {
        root(fragmentHome)
    }

    fun info() {
        root(fragmentInfo)
    }

    fun onChannelPressed(channel: Int) {
        // Stores the channel as the app theme, which FragmentProgramViewPager's day strip
        // observes.
        activity.appViewModel.appTheme.value = channel
        displayTabsFragment()
    }

    fun onBackPressed() {
        val fragmentManager = activity.supportFragmentManager
        // With an empty back stack, pressing back on home closes the activity, and pressing back
        // on any other root returns home.
        if (fragmentManager.backStackEntryCount == 0 ) {
            if (fragmentHome.isVisible) {
                activity.finish()
            } else {
                home()
            }
        } else {
            back()
        }
    }

    fun networkUnavailable() {
        // Shows the no-internet screen as root through after with 700L.
        after(700L) {
            root(networkUnavailable)
        }
    }
}
