/*
 * Declares the fragment navigation operations: root, display, replace, add and back.
 */
package caldato.tv.navigation

import androidx.fragment.app.Fragment

interface AppNavigation {

    fun root(fragment: Fragment)

    fun display(fragment: Fragment)

    fun replace(fragment: Fragment)

    fun add(fragment: Fragment)

    fun back()
}
