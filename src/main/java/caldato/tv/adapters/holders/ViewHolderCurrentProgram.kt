/*
 * Shows the current on-air program's title as a marquee and its total length as hours and minutes,
 * computed from its from and till strings; setTheme colours the divider separately from bind.
 */
package caldato.tv.adapters.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.extensions.convertToTimeStamp
import caldato.tv.extensions.ellipsizeMarquee
import caldato.tv.extensions.ifElse
import caldato.tv.pojo.OnAir

class ViewHolderCurrentProgram(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(onAir: OnAir) {
        itemView.findViewById<TextView>(R.id.currentProgramTitle).ellipsizeMarquee()
        itemView.findViewById<TextView>(R.id.currentProgramTitle).text = onAir.title
        val from = onAir.from?.convertToTimeStamp() ?: 0L
        val till = onAir.till?.convertToTimeStamp() ?: 0L
        // If either time is null or unparsed it counts as 0, which makes the duration meaningless.
        val duration = till - from
        itemView.findViewById<TextView>(R.id.currentProgramTime).text = convertSecondsToHMmSs(duration / 1000)
    }

    fun setTheme(theme: Int) {
        itemView.findViewById<View>(R.id.currentProgramDivider).setBackgroundResource((theme == 0).ifElse(R.color.dividerBlue, R.color.dividerDark))
    }

    /**
     * For example, 10:00 to 11:30 is 5400 seconds, which gives m = 30 and h = 1, so the text is
     * "01:30". Seconds are dropped, and hours wrap at 24.
     */
    private fun convertSecondsToHMmSs(seconds: Long): String {
        val m = seconds / 60 % 60
        val h = seconds / (60 * 60) % 24
        return String.format("%02d:%02d", h, m)
    }
}
