/*
 * Shows an image with a rounded drawable background and a progress bar. The host configures it
 * through chained setters and can fade both views or lift the view along Z.
 */
package caldato.tv.fragments.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import caldato.tv.R
import caldato.tv.fragments.BaseFragment

class FragmentBroadcast : BaseFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(
      R.layout.fragment_broadcast,
      container,
      false
    )
  }

  /**
   * The callback is read only when the image is tapped, so setOnClick may be called before the
   * view exists.
   */
  private var click: (() -> Unit)? = null

  fun setOnClick(onClick: () -> Unit): FragmentBroadcast {
    click = onClick
    return this
  }

  private var imageBG: Drawable? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The drawable is kept in a field so updateBGAlpha can change its alpha later.
    imageBG = ContextCompat.getDrawable(context!!, R.drawable.dark_rounded_styled_bg)
    requireView().findViewById<ImageView>(R.id.image).background = imageBG
    requireView().findViewById<ImageView>(R.id.image).setOnClickListener {
      click?.invoke()
    }
  }

  /**
   * Expects alpha from 0 to 1. For example, 0.5 gives the progress bar alpha 0.5 and the drawable
   * 127 of 255. Call it only after onViewCreated, because requireView throws before then.
   */
  fun updateBGAlpha(alpha: Float) {
    requireView().findViewById<ProgressBar>(R.id.progressBar)?.alpha = alpha
    imageBG?.alpha = (alpha * 255).toInt()
    requireView().findViewById<ImageView>(R.id.image)?.background = imageBG
  }

  /**
   * Does nothing while the fragment has no view.
   */
  fun updateTranslationZ(translateZ: Float) {
    view?.apply {
      translationZ = translateZ
    }
  }

  /**
   * Stored by setTheme but not read anywhere in this class.
   */
  var fragmentTheme = 0

  fun setTheme(theme: Int): FragmentBroadcast {
    fragmentTheme = theme
    return this
  }

}
