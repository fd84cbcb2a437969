package caldato.tv.arch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Calendar
import caldato.tv.pojo.OnAirWrapper
import caldato.tv.pojo.Schedule
import caldato.tv.pojo.TvHost

class ApiViewModel : ViewModel() {
    fun getOnAir(o: MutableLiveData<OnAirWrapper>) {
        caldato.tv.network.getOnAir {
            o.value = it
        }
    }

    fun getSchedule(channel: Int?, o: MutableLiveData<List<Schedule>>) {
        caldato.tv.network.getSchedule(channel) {
            o.value = it
        }
    }

    fun getSchedule(channel: Int, time: Calendar, o: MutableLiveData<List<Schedule>>) {
        // Before 06:00, counted from the current clock rather than from time, the requested date
        // moves back a day. A copy moves, so the caller's Calendar keeps its day for later loads.
        val day = time.clone() as Calendar
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6) day.add(Calendar.DATE, -1)
        // Callbacks set value directly, so they must arrive on the main thread.
        caldato.tv.network.getSchedule(channel, day.time) {
            o.value = it
        }
    }

    fun getHosts(channel: Int?, page: Int, o: MutableLiveData<List<TvHost>>) {
        caldato.tv.network.getHosts(channel, page) {
            o.value = it
        }
    }

    fun getInfo(observerInfo: MutableLiveData<String>) {
        caldato.tv.network.getInfo {
            observerInfo.value = it
        }
    }
}
