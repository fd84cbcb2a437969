/*
 * Finds the launcher class through the package manager's launch intent instead of naming it, then
 * drives it through a full setup. Because settle() is called without a condition, its default
 * never holds, so it runs the whole ten seconds before anything is read. It then prints the
 * fragment in R.id.container, walks the visible view tree and draws the decor view into an ARGB
 * bitmap.
 */
package caldato.tv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: launches the manifest's launcher activity with the real App against the API
 * stand-in, lets it settle, prints what the screen shows and writes target/screen.png.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Both !! fail the run if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup takes the activity through create, start, postCreate, resume and visible.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        settle()
        // The cast fails unless the launcher is an AppCompatActivity. An empty container prints as
        // null.
        val fragment = (activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.container)
        println("== screen: ${activity.javaClass.simpleName}, container: ${fragment?.javaClass?.simpleName}")
        dump(activity.window.decorView)
        val root = activity.window.decorView
        // The decor view has a size only after setup's layout. createBitmap throws on a zero width
        // or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if target does
        // not exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/screen.png")
    }

    private fun dump(view: View) {
        // A view that isn't shown is skipped together with all its children.
        if (!view.isShown) return
        // The RecyclerView branch must come before the ViewGroup branch. A RecyclerView is also a
        // ViewGroup, and it must be printed as joined rows rather than walked.
        when (view) {
            is RecyclerView -> rows(view).forEach { println("row: $it") }
            is TextView -> if (view.text.isNotEmpty()) println("text: ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) dump(view.getChildAt(i))
        }
    }
}
