/*
 * Base fragment type whose home-circle flag defaults to inactive unless a subclass overrides it.
 */
package caldato.tv.fragments

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    open fun isHomeCircleActive() = false
}
