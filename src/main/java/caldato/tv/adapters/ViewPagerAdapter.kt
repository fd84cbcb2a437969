/*
 * Supplies the three top-level tabs in this order: online, program pager and leading. The
 * fragments are created once with the adapter, and getItem hands back those same instances; only
 * the visible tab is resumed.
 */
package caldato.tv.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import caldato.tv.fragments.BaseFragment
import caldato.tv.fragments.tabs.FragmentLeading
import caldato.tv.fragments.tabs.FragmentOnline
import caldato.tv.fragments.tabs.FragmentProgramViewPager

class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments: Array<BaseFragment> = arrayOf(FragmentOnline(), FragmentProgramViewPager(), FragmentLeading())
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // Must match the size of the fragments array, or getItem indexes out of bounds.
        return 3
    }
}
