/*
 * Shows a fixed strip of five day rows with offsets -2 to +2 from today. The chosen day is kept in
 * the top-level selectedDay, shared by every instance and starting at 2 (today). Tapping a row
 * redraws the old and new selections and passes the position to onClick.
 */
package caldato.tv.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import caldato.tv.R
import caldato.tv.adapters.holders.ViewHolderDay

var selectedDay = 2

class RecyclerAdapterDays : BaseRecyclerViewAdapter() {

    private class RowDay : BaseRecyclerViewAdapter.BaseRow()

    var onClick: ((position: Int) -> Unit)? = null

    init {
        for (i in 0..4) {
            displayedRows.add(RowDay())
        }
        notifyDataSetChanged()
    }

    var theme: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setCurrentIndex(index: Int) {
        selectedDay = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_day, parent, false)
        return ViewHolderDay(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        with(viewHolder as ViewHolderDay) {
            val cal = Calendar.getInstance()
            // Position maps to a day offset: 0 is two days ago, 2 is today, 3 is tomorrow.
            cal.add(Calendar.DATE, position - 2)
            bind(cal, position == selectedDay, this@RecyclerAdapterDays.theme)
            itemView.setOnClickListener {
                // Redrawn before selectedDay changes so the old row loses its highlight.
                this@RecyclerAdapterDays.notifyItemChanged(selectedDay)
                selectedDay = adapterPosition
                this@RecyclerAdapterDays.notifyItemChanged(adapterPosition)
                this@RecyclerAdapterDays.onClick?.invoke(position)
            }
        }
    }
}
