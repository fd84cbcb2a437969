/*
 * Main screen. In onCreate it inflates the drawer layout, starts Crashlytics, shows home, hands
 * the launch extras to PushMessageHandler, and wires up the drawer, toolbar buttons and theme
 * observer. On each onResume it fetches streams, copies them into App's shared AppData, passes
 * them to the drawer through a LiveData, and re-posts the current theme so backgrounds are
 * reapplied. Intents carrying a CHANNEL_ID extra open that channel directly.
 */
package caldato.tv

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import caldato.tv.extensions.ifElse
import caldato.tv.extensions.statusBarColor
import caldato.tv.fcm.PushMessageHandler
import caldato.tv.network.getStreams
import caldato.tv.pojo.Stream
import caldato.tv.utils.CHANNEL_ID
import caldato.tv.utils.asNavigationBarColor
import caldato.tv.utils.asStatusBarColor
import caldato.tv.utils.asThemeBackground
import caldato.tv.views.NavigationDrawer

class MainActivity : BaseActivity() {

    fun adjustBG(darkAlpha: Float) {
    }

    fun setHomeCircleActive(active:Boolean) {
        // Both home circle images are always shown or hidden together.
        findViewById<ImageView>(R.id.homeCircleBlue).visibility = active.ifElse(View.VISIBLE, View.GONE)
        findViewById<ImageView>(R.id.homeCircleDark).visibility = active.ifElse(View.VISIBLE, View.GONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_drawer_with_container)
        // Starts Crashlytics reporting with this activity as the context.
        Fabric.with(this, Crashlytics())

        navigation.home()

        // Reads only the launching intent; intents that arrive later through onNewIntent go to
        // handleNotification and not here.
        checkPushes()

        findViewById<NavigationDrawer>(R.id.navigationDrawer).setCallback(object : NavigationDrawer.OnDrawerItemPressed {
            override fun closeDrawer() {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
            }

            override fun onChannelPressed(channel: Int) {
                navigation.onChannelPressed(channel)
            }

            override fun onHome() {
                navigation.home()
            }

            override fun onInfoPressed() {
                navigation.info()
            }
        })

        // Inside apply, this is the theme Int: 0 selects the first theme and every other value
        // selects the culture theme.
        appViewModel.appTheme.observe(this, Observer<Int> { theme ->
            theme!!.apply {
                // The drawer background is built from the posted theme value itself, while rootBg
                // in applyFirstTheme and applyCultureTheme uses a fixed 0 or 1.
                val drawable = asThemeBackground(this@MainActivity)
                findViewById<NavigationDrawer>(R.id.navigationDrawer).setBackground(drawable)
                if (this == 0) {
                    applyFirstTheme()
                } else {
                    applyCultureTheme()
                }
            }
        })

        findViewById<ImageView>(R.id.toolbarNavButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
        }

        findViewById<ImageView>(R.id.toolbarInfo).setOnClickListener {
            navigation.info()
        }

        // Covers the intent that launched the activity. onNewIntent covers intents delivered to an
        // existing instance.
        handleNotification(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleNotification(intent)
    }

    /**
     * A missing CHANNEL_ID extra, or a value of -1, is ignored. For example, an extra of 3 opens
     * channel 3.
     */
    private fun handleNotification(intent: Intent?) {
        intent?.run {
            if (this.hasExtra(CHANNEL_ID)) {
                val channel = this.getIntExtra(CHANNEL_ID, -1)
                if (channel != -1) {
                    navigation.onChannelPressed(channel)
                }
            }
        }
    }

    val TAG = MainActivity::class.java.simpleName

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // A new LiveData is made and observed on every resume, so each resume starts one fetch and
        // calls updateUI when that fetch succeeds.
        updateAppData().observe(this, Observer { updateUI(it) })
    }

    private fun updateAppData(): LiveData<List<Stream>> {
        Log.d(TAG, "updateAppData")
        // Used only as a settable LiveData; no sources are added to it.
        val data = MediatorLiveData<List<Stream>>()
        getStreams {
            println("getStreams -> success")
            // If the App instance is gone, the shared list is skipped, but the UI still receives
            // the data.
            App.instance()?.appData?.streams?.run {
                clear()
                // The callback requires getStreams to deliver a non-null list.
                addAll(it!!)
            }
            // Assigning value calls setValue, which LiveData allows only on the main thread, so
            // this callback must run there.
            data.value = it!!.toMutableList()
            // Posting the unchanged theme value still notifies observers, so the theme observer
            // runs again after fresh streams arrive.
            appViewModel.appTheme.let {
                it.postValue(it.value)
            }
        }
        return data
    }

    private fun updateUI(streams: List<Stream>) {
        Log.d(TAG, "updateUI")
        findViewById<NavigationDrawer>(R.id.navigationDrawer).updateTvChannels(streams)
    }

    private fun applyCultureTheme() {
        // The culture theme clears the dark overlay and shows the dark home circle at full
        // opacity.
        findViewById<ImageView>(R.id.rootBg)?.run {
            setImageDrawable(1.asThemeBackground(this@MainActivity))
        }
        findViewById<View>(R.id.darkBG)?.run {
            alpha = 0F
        }
        findViewById<View>(R.id.homeCircleDark)?.run {
            alpha = 1F
        }
        statusBarColor(1.asStatusBarColor())
        window.navigationBarColor = 1.asNavigationBarColor()
    }

    private fun applyFirstTheme() {
        // The first theme makes both the dark overlay and the dark home circle transparent.
        findViewById<ImageView>(R.id.rootBg)?.run {
            setImageDrawable(0.asThemeBackground(this@MainActivity))
        }
        findViewById<View>(R.id.darkBG)?.run {
            alpha = 0f
        }
        findViewById<View>(R.id.homeCircleDark)?.run {
            alpha = 0f
        }
        statusBarColor(0.asStatusBarColor())
        window.navigationBarColor = 0.asNavigationBarColor()
    }

    private fun checkPushes() {
        // The extras may be null when the activity starts without any.
        PushMessageHandler.handleMessage(intent.extras, this)
    }

    fun showAlert(msg: String) {
        // The dialog cannot be cancelled, so it closes only through its OK button.
        AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show()
    }
}
