/*
 * Builds five day pages of the program guide and creates a new FragmentProgram on each getItem
 * call.
 */
package caldato.tv.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import caldato.tv.fragments.tabs.FragmentProgram

class ViewPagerAdapterProgram(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        val fragment = FragmentProgram()
        // Positions 0 to 4 map to days -2 to 2, so the middle page, position 2, is day 0.
        fragment.day = position - 2
        return fragment
    }

    override fun getCount(): Int {
        return 5
    }
}
