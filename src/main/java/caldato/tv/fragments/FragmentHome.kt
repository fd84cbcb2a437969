/*
 * Shows the home screen: a ViewPager of broadcast pages drawn as overlapping, scaled cards above a
 * RecyclerView of programs. The selected page index and appViewModel.appTheme are kept in step:
 * the page listener writes the index into appTheme, and the appTheme observer reloads the logo,
 * on-air data and schedule for it. onViewCreated builds both adapters before initUI, which
 * attaches the pager adapter, sets the paging geometry and, in a posted block, restores the saved
 * page before listening for changes. The MainActivity home circle is switched on in onCreateView
 * and off in onDestroyView.
 */
package caldato.tv.fragments

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import kotlin.math.abs

import caldato.tv.MainActivity
import caldato.tv.R
import caldato.tv.adapters.home.AdapterPagerBroadcasts
import caldato.tv.adapters.home.RecyclerAdapterHome
import caldato.tv.extensions.activity
import caldato.tv.extensions.api
import caldato.tv.extensions.appViewModel
import caldato.tv.extensions.dp
import caldato.tv.extensions.ifElse
import caldato.tv.extensions.observe
import caldato.tv.utils.asLogoUrl

class FragmentHome : BaseFragment() {

    private lateinit var adapterPrograms: RecyclerAdapterHome
    private lateinit var adapter: AdapterPagerBroadcasts

    /**
     * Each access looks the view up again, giving null before the layout exists or after it is
     * destroyed, which is why callers use safe calls.
     */
    private val viewPager get() = view?.findViewById<ViewPager>(R.id.viewPager)
    private val recyclerView get() = view?.findViewById<RecyclerView>(R.id.recyclerView)
    private val icCurrentProgram get() = view?.findViewById<ImageView>(R.id.icCurrentProgram)
    private val current get() = view?.findViewById<TextView>(R.id.current)

    override fun isHomeCircleActive(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setHomeCircleActive(true)
        return inflater.inflate(R.layout.layout_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appViewModel = appViewModel()!!
        val api = api()!!

        // Tapping the page already centred opens that channel through navigation; tapping a side
        // page only scrolls the pager to it.
        adapter = AdapterPagerBroadcasts(childFragmentManager) { index ->
            if (viewPager?.currentItem == index) {
                activity {
                    it.navigation.onChannelPressed(index)
                }
            } else {
                viewPager?.currentItem = index
            }
        }
        adapterPrograms = RecyclerAdapterHome(requireContext())

        // Must follow the adapter assignment above, because initUI attaches the lateinit adapter
        // and would throw if it were still uninitialised.
        initUI()

        // Runs again on every theme change, including the one written by onPageSelected, so each
        // page switch reloads the logo, on-air data and schedule.
        appViewModel.appTheme.observe(viewLifecycleOwner, Observer { theme ->
            adapterPrograms.theme = theme!!

            Glide.with(context!!).load(theme.asLogoUrl())
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(icCurrentProgram!!)

            api.getOnAir(observe { airWrapper ->
                adapter.setOnAir(airWrapper)
                adapterPrograms.setOnAir((theme == 0).ifElse(airWrapper.airFirst, airWrapper.airSecond))

                // Posting queues the scroll on the view, so it runs after the pending adapter
                // update instead of during it.
                recyclerView?.post {
                    recyclerView?.scrollToPosition(0)
                }
            })

            api.getSchedule(appViewModel.appTheme.value, observe {
                adapterPrograms.setSchedule(it)
            })
        })

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapterPrograms
    }

    override fun onDestroyView() {
        (activity as MainActivity).setHomeCircleActive(false)
        super.onDestroyView()
    }

    private fun initUI() {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val hiddenPixels = 200.dp()

        viewPager?.adapter = adapter

        // Worked example: if 200.dp() gives 600 px on a 1080 px screen, the shown part is 204,
        // distToAnimate is 1080 - 600 + 204 = 684 and mx is 396 / 1080, about 0.367.
        val roundedImgWidth = hiddenPixels.toDouble()
        val roundedImageShowedPart = roundedImgWidth * .34
        val distToAnimate = screenWidth - hiddenPixels + roundedImageShowedPart
        val mx = (roundedImgWidth - roundedImageShowedPart) / screenWidth
        // Negative margin makes neighbouring pages overlap the current one
        viewPager?.pageMargin = -distToAnimate.toInt()
        viewPager?.setPageTransformer(false, object : ViewPager.PageTransformer {
            override fun transformPage(view: View, pos: Float) {
                // Both branches scale the same way, and the translation sign is mirrored so that
                // pages on either side move toward the centre. At pos 0 the scale is 1 and the
                // shift is 0. At |pos| = 2 * mx (about 0.733) the scale is 0.6 and the shift is
                // 204 px. At |pos| = 1 the scale is about 0.45 and the shift about 278 px, since
                // nothing clamps the values.
                when {
                    pos <= 0 -> {
                        view.scaleX = (0.4 * (1 - (abs(pos) / (2 * mx))) + 0.6).toFloat()
                        view.scaleY = (0.4 * (1 - (abs(pos) / (2 * mx))) + 0.6).toFloat()
                        view.translationX = (roundedImageShowedPart * abs(pos) / (2 * mx)).toFloat()
                    }
                    pos > 0 -> {
                        view.scaleX = (0.4 * (1 - (abs(pos) / (2 * mx))) + 0.6).toFloat()
                        view.scaleY = (0.4 * (1 - (abs(pos) / (2 * mx))) + 0.6).toFloat()
                        view.translationX = -(roundedImageShowedPart * abs(pos) / (2 * mx)).toFloat()
                    }
                }
            }
        })

        viewPager?.post {
            // The saved theme picks the starting page, and a null theme falls back to page 0.
            val selectedCheck = appViewModel()?.appTheme?.value ?: 0

            viewPager?.setCurrentItem(selectedCheck, false)
            adapter.bringToFront(selectedCheck)
            if (selectedCheck == 0) {
                adapter.updateRoundedImageBGAlpha(1F, 0F)
            } else {
                adapter.updateRoundedImageBGAlpha(0F, 1F)
            }
            current?.let {
                // The counter shows the 1-based page number followed by a slash, e.g. "2/" for
                // index 1.
                it.text = "${selectedCheck + 1}/"
            }
            // The listener is added only after the silent setCurrentItem above, so restoring the
            // page does not fire onPageSelected and write the theme back.
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) = Unit

                override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPixels: Int) {
                    // Only scrolling between pages 0 and 1 is animated; posOffset runs from 0 to
                    // 1. For example, at 0.3 page 0 stays in front and the alphas are 0.7 and 0.3;
                    // above 0.5 page 1 comes to the front.
                    if (pos == 0) {
                        (activity as MainActivity).adjustBG(posOffset)
                        if (posOffset <= .5) {
                            adapter.bringToFront(0)
                        } else {
                            adapter.bringToFront(1)
                        }
                        adapter.updateRoundedImageBGAlpha(1 - posOffset, posOffset)
                    }
                }

                // Snaps the counter, alphas and z-order to the settled page, then stores the index
                // as the theme, which triggers the observer in onViewCreated.
                override fun onPageSelected(pos: Int) {
                    current?.let {
                        it.text = "${pos + 1}/"
                    }
                    if (pos == 0) {
                        adapter.updateRoundedImageBGAlpha(1F, 0F)
                    } else {
                        adapter.updateRoundedImageBGAlpha(0F, 1F)
                    }
                    adapter.bringToFront(pos)

                    activity {
                        it.appViewModel.appTheme.value = pos
                    }
                }
            })
        }
    }
}
