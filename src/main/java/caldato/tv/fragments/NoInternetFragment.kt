/*
 * Inflates the same single-text layout as the info screen and sets its TextView to the no_internet
 * string once the view exists. It makes no request of its own.
 */
package caldato.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import caldato.tv.R

/**
 * Says that the network is unavailable; Back returns home.
 */
class NoInternetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set in onViewCreated because the TextView exists only after the layout from onCreateView
        // has been inflated.
        view.findViewById<TextView>(R.id.text).setText(R.string.no_internet)
    }
}
