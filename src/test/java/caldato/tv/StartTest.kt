/*
 * Starts MainActivity from the package's launch intent and checks the state at start. The
 * application object must be App, and FragmentHome must show with both toolbar buttons and the
 * home circle visible. The drawer layout and NavigationDrawer must exist and App must have its
 * player. Crashlytics must be registered with Fabric, and a topic subscription must wait in the
 * Firebase queue kept in shared preferences.
 */
package caldato.tv

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import caldato.tv.fragments.FragmentHome
import caldato.tv.views.NavigationDrawer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class StartTest {
    @Test
    fun launcherShowsHomeWithToolbarAndDrawer() {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertTrue(context is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        settle { shownFragment(activity) is FragmentHome }

        assertTrue(shownFragment(activity) is FragmentHome)
        assertTrue(activity.findViewById<View>(R.id.toolbarNavButton).isShown)
        assertTrue(activity.findViewById<View>(R.id.toolbarInfo).isShown)
        assertTrue(activity.findViewById<View>(R.id.homeCircleBlue).isShown)
        assertTrue(activity.findViewById<View>(R.id.drawerLayout) is DrawerLayout)
        assertNotNull(activity.findViewById<NavigationDrawer>(R.id.navigationDrawer))
        assertNotNull((context as App).player)
        assertTrue(Fabric.kits.any { it is Crashlytics })
        // Firebase queued the topic subscription (Play services are missing, so it stays queued).
        val queue = context.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "")
        assertTrue(queue!!.contains("S!secret_topic"))
    }
}
