/*
 * Creates a fresh MutableLiveData already observed by the given fragment or activity; callers post
 * values into it, and the callback gets each non-null one only while the owner's lifecycle is
 * active, stopping at destruction.
 */
package caldato.tv.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> Fragment.observe(callback: (T) -> Unit): MutableLiveData<T> {
    val liveData = MutableLiveData<T>()
    liveData.observe(this, Observer {
        if (it != null) {
            callback(it)
        }
    })

    return liveData
}

fun <T> AppCompatActivity.observe(callback: (T) -> Unit): MutableLiveData<T> {
    val liveData = MutableLiveData<T>()
    liveData.observe(this, Observer {
        if (it != null) {
            callback(it)
        }
    })

    return liveData
}
