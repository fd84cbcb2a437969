/*
 * Draws one day tab with a title and a dd.MM subtitle. The title is the "today" string when the
 * day of month matches the current date's day of month, and the capitalised Ukrainian weekday name
 * otherwise. The selected flag chooses white or translucent white for both texts and the divider,
 * and the theme chooses the row background.
 */
package caldato.tv.adapters.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.extensions.format
import caldato.tv.extensions.ifElse
import caldato.tv.extensions.setTextColor
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

class ViewHolderDay(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title = itemView.findViewById<TextView>(R.id.title)!!
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)!!
    private val divider = itemView.findViewById<View>(R.id.divider)!!

    fun bind(calendar: Calendar, selected: Boolean, theme: Int) {
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val date = calendar.time.format("dd.MM")

        // Only the day of month is compared, not the month or the year.
        if (day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
            title.setText(R.string.today)
        else {
            val symbols = DateFormatSymbols(Locale("uk"))
            // The weekdays array is indexed by the DAY_OF_WEEK values 1 to 7, and its index 0 is
            // unused.
            val weekdays = symbols.weekdays
            title.text = weekdays[calendar.get(Calendar.DAY_OF_WEEK)].capitalize()
        }

        subtitle.text = date

        val res = itemView.context.resources
        title.setTextColor(selected, Color.WHITE, res.getColor(R.color.white_translucent))
        subtitle.setTextColor(selected, Color.WHITE, res.getColor(R.color.white_translucent))
        divider.setBackgroundColor(if (selected) Color.WHITE else res.getColor(R.color.white_translucent))
        // Theme 0 gives the blue background, and any other value gives the dark one.
        itemView.setBackgroundColor((theme == 0).ifElse(res.getColor(R.color.days_bg_blue), res.getColor(R.color.days_bg_dark)))
    }
}
