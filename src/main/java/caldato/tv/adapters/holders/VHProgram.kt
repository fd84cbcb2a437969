/*
 * Binds one schedule entry into a row showing its start time or "Зараз" while it airs, its title,
 * and a ring button for a reminder. The two private Schedule helpers parse the entry's from and
 * till strings into timestamps and compare them with the current time. bind first computes the
 * three state flags, then fills the views, then wires the ring click, and setTheme reads
 * nowPlaying, so it has to run after those flags are set. The ring click flips hasAlarm and
 * redraws the icon through toggleRingIcon.
 */
package caldato.tv.adapters.holders

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.extensions.convertToTimeStamp
import caldato.tv.extensions.formatAsDate
import caldato.tv.extensions.ifElse
import caldato.tv.extensions.toast
import caldato.tv.extensions.visible
import caldato.tv.pojo.Schedule
import caldato.tv.utils.NotificationCreator
import java.util.Calendar

// An alarm can only be set up to 10 minutes before the program starts.
private fun Schedule.canTurnAlarm(): Boolean {
    // If from cannot be parsed it becomes 0, the limit turns negative, and the alarm is never
    // allowed.
    val fromTS = from.convertToTimeStamp() ?: 0L
    // The limit is inclusive: for a 20:00 start, the ring is allowed up to exactly 19:50.
    return Calendar.getInstance().timeInMillis <= (fromTS - TEN_MINUTES)
}

/**
 * Ten minutes in milliseconds, 600000.
 */
const val TEN_MINUTES = 10*60*1000
/**
 * Both ends are inclusive. An unparsed till becomes 0 and makes this false, while an unparsed from
 * becomes 0 and passes its check.
 */
private fun Schedule.isNow(): Boolean {
    val fromTS = from.convertToTimeStamp() ?: 0L
    val tillTS = till.convertToTimeStamp() ?: 0L
    val now = Calendar.getInstance().timeInMillis
    return fromTS <= now && tillTS >= now
}

class VHProgram(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val time = itemView.findViewById<TextView>(R.id.time)!!
    private val title = itemView.findViewById<TextView>(R.id.title)!!
    private val ring = itemView.findViewById<ImageView>(R.id.ring)!!

    /**
     * These flags are recomputed on each bind, because a recycled holder keeps the values from its
     * previous row.
     */
    var nowPlaying = false
    var hasAlarm = false
    var canTurnAlarm = false

    fun bind(schedule: Schedule, today: Boolean = false, theme: Int = 0) {
        val ctx = itemView.context

        // isNow only compares clock times, so the today flag keeps entries from other days from
        // being marked as playing.
        nowPlaying = today && schedule.isNow()
        hasAlarm = NotificationCreator.hasAlarmSet(ctx, schedule)
        canTurnAlarm = schedule.canTurnAlarm()

        if (nowPlaying) {
            time.text = "Зараз"
        } else {
            time.text = schedule.from.formatAsDate("yyyy-MM-dd HH:mm:ss", "HH:mm")
        }
        title.text = schedule.title
        ring.visible(canTurnAlarm)

        // The listener is replaced on every bind so that it captures this row's schedule and
        // theme. It flips hasAlarm locally instead of asking NotificationCreator again.
        ring.setOnClickListener {
            if (hasAlarm) {
                NotificationCreator.deleteAlarm(ctx, schedule)
                hasAlarm = !hasAlarm
                toggleRingIcon(theme)
            } else {
                NotificationCreator.turnAlarm(ctx, schedule, theme)
                hasAlarm = !hasAlarm
                toggleRingIcon(theme)
                ctx.toast(R.string.alarm_was_set)
            }
        }
        // The icon is drawn from the hasAlarm value read at bind time.
        toggleRingIcon(theme)

        setTheme(theme)
    }

    private fun toggleRingIcon(theme: Int) {
        if (hasAlarm) {
            ring.setImageResource(R.drawable.ic_ring_activated)
        } else {
            // Theme 0 gives the blue ring, and any other value gives the red one.
            ring.setImageResource((theme == 0).ifElse(R.drawable.ring_blue, R.drawable.ring_red))
        }
    }

    private fun setTheme(theme: Int) {
        val ctx = itemView.context
        val res = ctx.resources
        if (nowPlaying) {
            itemView.findViewById<View>(R.id.programDivider).setBackgroundColor(Color.RED)
            itemView.setBackgroundColor(res.getColor(R.color.black_translucent))
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
            itemView.findViewById<View>(R.id.programDivider).setBackgroundResource((theme == 0).ifElse(R.color.dividerBlue, R.color.dividerDark))
        }
    }


    /**
     * Looks up R.id.ring again, which is the same view as the ring field.
     */
    fun hideRing() {
        itemView.findViewById<ImageView>(R.id.ring).visibility = View.GONE
    }

}
