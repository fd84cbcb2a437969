/*
 * Builds a home list with at most one current-program row at position 0, followed by schedule
 * rows. Rows live in the inherited displayedRows list, and each row's view type picks the holder
 * to inflate and the cast used when binding. setOnAir and setSchedule can arrive in either order.
 * setOnAir always inserts at index 0, while setSchedule appends only after clearing the old
 * program rows.
 */
package caldato.tv.adapters.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.adapters.BaseRecyclerViewAdapter
import caldato.tv.adapters.holders.VHProgram
import caldato.tv.adapters.holders.ViewHolderCurrentProgram
import caldato.tv.extensions.findNowPlayingIndex
import caldato.tv.pojo.OnAir
import caldato.tv.pojo.Schedule

private const val VT_CURRENT_PROGRAM = 1
private const val VT_PROGRAM = 2

class RecyclerAdapterHome(
    val context: Context
) : BaseRecyclerViewAdapter() {

    /**
     * Read only when a current-program row binds, so a change shows on the next bind.
     */
    var theme: Int = 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            VT_CURRENT_PROGRAM -> {
                view = LayoutInflater.from(context).inflate(R.layout.row_current_program, viewGroup, false)
                ViewHolderCurrentProgram(view)
            }
            VT_PROGRAM         -> {
                view = LayoutInflater.from(context).inflate(R.layout.row_program, viewGroup, false)
                VHProgram(view)
            }
            else               -> error("unknown view type")
        }
    }

    /**
     * Each cast follows the row's view type, which matches the holder built for that type in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = displayedRows[position]
        when (row.getItemViewType()) {
            VT_CURRENT_PROGRAM -> {
                holder as ViewHolderCurrentProgram
                holder.bind((row as RowCurrentProgram).onAir)
                holder.setTheme(theme)
            }
            VT_PROGRAM         -> {
                holder as VHProgram
                holder.bind((row as RowProgram).schedule)
                // Every schedule row has its ring hidden.
                holder.hideRing()
            }
        }
    }

    // Shows the program playing now and up to three following ones
    fun setSchedule(schedule: List<Schedule>) {
        // Only program rows are cleared, so a current-program row stays at the top.
        removeRowsWithViewType(VT_PROGRAM)
        // findNowPlayingIndex sorts the caller's list in place by start time; a start that fails to
        // convert counts as 0, so it sorts first.
        val currentProgramIndex: Int = schedule.findNowPlayingIndex()
        if (currentProgramIndex != -1) {
            val from = currentProgramIndex
            // For example, with 10 items and current index 7, to is min(10, 11) = 10, giving rows
            // 7 to 9; with index 2, to is 6, giving four rows.
            val to = (schedule.lastIndex + 1).coerceAtMost(currentProgramIndex + 4)
            if (from < to) {
                schedule.subList(from, to).forEach { s -> displayedRows.add(RowProgram(s)) }
            }
        }
        notifyDataSetChanged()
    }

    fun setOnAir(onAir: OnAir) {
        // Replacing an existing row keeps the count unchanged, so a change at 0 is signalled
        // instead of an insert.
        if (hasRowsWithViewType(VT_CURRENT_PROGRAM)) {
            removeRowsWithViewType(VT_CURRENT_PROGRAM)
            displayedRows.add(0, RowCurrentProgram(onAir))
            notifyItemChanged(0)
        } else {
            displayedRows.add(0, RowCurrentProgram(onAir))
            notifyItemInserted(0)
        }
    }

    private class RowCurrentProgram(val onAir: OnAir) : BaseRow() {
        override fun getItemViewType() = VT_CURRENT_PROGRAM
    }

    private class RowProgram(val schedule: Schedule) : BaseRow() {
        override fun getItemViewType() = VT_PROGRAM
    }
}
