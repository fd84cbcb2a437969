/*
 * Implements AppNavigation with transactions on the activity's support fragment manager, all in
 * mainContainer with a fade-in enter and no exit animation. Each method returns silently once
 * state is saved, so no commit happens after onSaveInstanceState. Every method except back
 * publishes the new fragment to fragmentLiveData.
 */
package caldato.tv.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import caldato.tv.BaseActivity

abstract class BaseAppNavigation(private val activity: BaseActivity) : AppNavigation {

    abstract val mainContainer: Int

    var fragmentLiveData = MutableLiveData<Fragment>()

    override fun root(fragment: Fragment) {
        val fragmentManager = activity.supportFragmentManager

        if (fragmentManager.isStateSaved) return

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new root has nothing
        // beneath it.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        fragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, 0)
            .replace(mainContainer, fragment)
            .commit()

        fragmentLiveData.value = fragment
    }

    override fun display(fragment: Fragment) {
        val fragmentManager = activity.supportFragmentManager

        if (fragmentManager.isStateSaved) return

        fragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, 0)
            .replace(mainContainer, fragment)
            .addToBackStack(fragment.javaClass.name)
            .commit()

        fragmentLiveData.value = fragment
    }

    override fun replace(fragment: Fragment) {
        val fragmentManager = activity.supportFragmentManager

        if (fragmentManager.isStateSaved) return

        fragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, 0)
            .replace(mainContainer, fragment)
            .commit()

        fragmentLiveData.value = fragment
    }

    override fun add(fragment: Fragment) {
        val fragmentManager = activity.supportFragmentManager

        if (fragmentManager.isStateSaved) return

        fragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, 0)
            .add(mainContainer, fragment)
            .commit()

        fragmentLiveData.value = fragment
    }

    override fun back() {
        val fragmentManager = activity.supportFragmentManager

        if (fragmentManager.isStateSaved) return

        // Leaves fragmentLiveData unchanged, so it can still hold the popped fragment.
        fragmentManager.popBackStack()
    }

}
