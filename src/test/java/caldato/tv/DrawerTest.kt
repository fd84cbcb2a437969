/*
 * Each test starts MainActivity through launch(), which waits for the channels request and the
 * first fragment. It then drives the UI with clicks and Back presses, polling with settle, because
 * ApiServer answers on other threads while the main looper is only idled by hand. The checks read
 * the fragment in R.id.container, the view model's theme and the intents Robolectric records as
 * started. The network tests call the app's Api and getHosts directly, so any screen change must
 * come from the app's shared response handling rather than from a screen's own request.
 */
package caldato.tv

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.extensions.showProgress
import caldato.tv.fcm.MyFireBaseMessagingService
import caldato.tv.fragments.FragmentHome
import caldato.tv.fragments.InfoFragment
import caldato.tv.fragments.NoInternetFragment
import caldato.tv.fragments.TabsFragment
import caldato.tv.network.Callback
import caldato.tv.network.getHosts
import caldato.tv.pojo.Data
import caldato.tv.pojo.Stream
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.Response

/**
 * Drawer, Info, network failures and push alerts, against the API stand-in.
 */
@RunWith(AppRunner::class)
class DrawerTest {
    private fun drawerRow(activity: MainActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.drawerChannels)
        // settle gives up silently after 10 s, so a row that never appears shows up as a null view
        // here rather than as a timeout.
        settle { list.childCount == 2 }
        return list.getChildAt(position)
    }

    @Test
    fun drawerOpensChannelsLinksHomeAndInfo() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The drawer animates open, and the polling below has to advance that animation by hand.
        activity.findViewById<View>(R.id.toolbarNavButton).performClick()
        // Robolectric draws no frames: computeScroll, which each frame calls, moves the drawer.
        settle { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START) }
        assertTrue(drawer.isDrawerOpen(Gravity.START))

        // The row position is passed on as the channel index, so row 1 should make theme 1
        // current.
        drawerRow(activity, 1).performClick()
        // computeScroll is called again to advance the closing animation that the row tap started.
        settle { drawer.computeScroll(); shownFragment(activity) is TabsFragment && !drawer.isDrawerOpen(Gravity.START) }
        assertTrue(shownFragment(activity) is TabsFragment)
        assertEquals(1, activity.appViewModel.appTheme.value)
        assertFalse(drawer.isDrawerOpen(Gravity.START))

        drawerRow(activity, 1).findViewById<View>(R.id.icChannelYouTube).performClick()
        // nextStartedActivity removes the intent it returns, so each check consumes one and a
        // later null means nothing new was started.
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.youtube.com/caldato.kultura", browser.dataString)
        // The second channel has no Facebook link: nothing opens.
        drawerRow(activity, 1).findViewById<View>(R.id.icChannelFacebook).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        drawerRow(activity, 0).findViewById<View>(R.id.icChannelFacebook).performClick()
        assertEquals("https://www.facebook.com/caldato.tv", shadowOf(activity).nextStartedActivity.dataString)

        // performClick runs the click listener even though the drawer is closed after the row tap.
        activity.findViewById<View>(R.id.drawerInfo).performClick()
        settle { shownFragment(activity) is InfoFragment }
        assertTrue(shownFragment(activity) is InfoFragment)
        activity.findViewById<View>(R.id.drawerHome).performClick()
        settle { shownFragment(activity) is FragmentHome }
        assertTrue(shownFragment(activity) is FragmentHome)
    }

    @Test
    fun infoButtonShowsTheAboutText() {
        val activity = launch()
        activity.findViewById<View>(R.id.toolbarInfo).performClick()
        // The about text arrives later through api().getInfo, so the wait is for non-empty text
        // rather than for the fragment.
        settle { activity.findViewById<TextView>(R.id.text)?.text?.isNotEmpty() == true }
        assertTrue(shownFragment(activity) is InfoFragment)
        // Only the start of the text is compared, so changes later in it don't fail the test.
        assertTrue(activity.findViewById<TextView>(R.id.text).text.startsWith("Caldato TV: два телеканали"))
    }

    @Test
    fun unresolvableHostShowsNoInternetAndBackGoesHome() {
        val activity = launch()
        activity.showProgress()
        // Only onResponse is given, so the switch to NoInternetFragment must come from the failure
        // path of the app's Callback when the host can't be resolved.
        unresolvableApi().getStreams().enqueue(object : Callback<Data<List<Stream>>> {
            override fun onResponse(call: Call<Data<List<Stream>>>, response: Response<Data<List<Stream>>>) = Unit
        })
        settle { shownFragment(activity) is NoInternetFragment }
        assertTrue(shownFragment(activity) is NoInternetFragment)
        assertNull(activity.findViewById<View>(10))
        // The text is the no_internet string that NoInternetFragment sets in onViewCreated.
        assertEquals("Немає з'єднання з інтернетом", activity.findViewById<TextView>(R.id.text).text.toString())

        // Back from the no-internet screen should land on home, not close the activity.
        activity.onBackPressed()
        settle { shownFragment(activity) is FragmentHome }
        assertTrue(shownFragment(activity) is FragmentHome)
    }

    @Test
    fun httpErrorOnlyHidesTheProgress() {
        val activity = launch()
        activity.showProgress()
        var called = false
        // The arguments are used as they stand. The test expects the result lambda never to run,
        // the progress to go away and the screen to stay on home.
        getHosts(0, 0) { called = true }
        settle { activity.findViewById<View>(10) == null }
        // A full 10 s settle with the default, never-true condition gives a late callback time to
        // run before called is checked.
        settle()
        assertNull(activity.findViewById<View>(10))
        assertFalse(called)
        assertTrue(shownFragment(activity) is FragmentHome)
    }

    @Test
    fun pushAlertShowsItsTextOnlyWhenTheIntentCarriesIt() {
        // The extra key is used as it stands. launch passes the intent to buildActivity, so any
        // dialog appears during setup.
        launch(Intent(Intent.ACTION_MAIN).putExtra("alert_xXx", "Прямий ефір о 20:00"))
        assertEquals("Прямий ефір о 20:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // ShadowAlertDialog keeps the last dialog shown, so it is cleared here. Otherwise the null
        // check below would read the first launch's dialog.
        ShadowAlertDialog.reset()
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun messagingServiceIsDeclaredAndLogsEachMessage() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // queryIntentServices reads the manifest, and single() fails if the service is declared
        // for this action more than once or not at all.
        val found = context.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
        assertEquals(MyFireBaseMessagingService::class.java.name, found.single().serviceInfo.name)

        val service = Robolectric.buildService(MyFireBaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("alert", "hello") }))
        // Exactly one log line under this tag is expected for the one message passed in.
        assertEquals(1, ShadowLog.getLogsForTag("FCM-service").size)
    }
}
