/*
 * Serves a two-page pager from two FragmentBroadcast instances that are built once and reused.
 * Each page gets theme 0 or 1 and reports its own page index through onClick. Callers then set
 * each page's stacking order, background alpha and avatar image directly on those same fragments.
 */
package caldato.tv.adapters.home

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import caldato.tv.R
import caldato.tv.extensions.loadBroadcastAvatar
import caldato.tv.fragments.home.FragmentBroadcast
import caldato.tv.pojo.OnAirWrapper

class AdapterPagerBroadcasts(fm: FragmentManager, onClick: (index: Int) -> Unit) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments =
        arrayOf(
            FragmentBroadcast()
                .setTheme(0)
                .setOnClick { onClick(0) },
            FragmentBroadcast()
                .setTheme(1)
                .setOnClick { onClick(1) }
        )


    /**
     * Always returns the prebuilt instance, so calls on fragments reach whatever fragment the
     * pager shows.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = 2

    fun bringToFront(position: Int) {
        // Resets every page first, so only the chosen page sits above the other.
        fragments.forEach { it.updateTranslationZ(0f) }
        fragments[position].updateTranslationZ(1f)
    }

    fun updateRoundedImageBGAlpha(blueAlpha: Float, darkAlpha: Float) {
        fragments[0].updateBGAlpha(blueAlpha)
        fragments[1].updateBGAlpha(darkAlpha)
    }

    /**
     * Both fragments must already have views, since view!! throws otherwise; airFirst goes to page
     * 0 and airSecond to page 1.
     */
    fun setOnAir(it: OnAirWrapper) {
        fragments[0]
            .view!!
            .findViewById<ImageView>(R.id.image)
            ?.loadBroadcastAvatar(it.airFirst.image)
        fragments[1]
            .view!!
            .findViewById<ImageView>(R.id.image)
            ?.loadBroadcastAvatar(it.airSecond.image)
    }

}
