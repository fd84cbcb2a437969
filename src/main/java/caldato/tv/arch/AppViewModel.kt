/*
 * Holds the app-wide theme index as LiveData, starting at 0.
 */
package caldato.tv.arch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppViewModel : ViewModel() {
    val appTheme: MutableLiveData<Int> = MutableLiveData()

    init {
        appTheme.value = 0
    }
}
