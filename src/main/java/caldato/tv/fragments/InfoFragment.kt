/*
 * Inflates the shared single-text layout and fills its one TextView with the string that getInfo
 * delivers through the app's api() and observe callback.
 */
package caldato.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import caldato.tv.R
import caldato.tv.extensions.api
import caldato.tv.extensions.observe

/**
 * Shows the about text from tv/aboutAPP.
 */
class InfoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When api() is null the safe call skips the request and the text stays as inflated. The
        // callback writes into the view captured here, so it runs only against this fragment's
        // view.
        api()?.getInfo(observe { info: String ->
            view.findViewById<TextView>(R.id.text).text = info
        })
    }
}
