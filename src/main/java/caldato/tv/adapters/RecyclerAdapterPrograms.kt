/*
 * Lists every entry of a schedule as a program row, binding each one with the adapter's today and
 * theme values. setSchedule replaces all program rows at once, records the now-playing position
 * and refreshes the whole list.
 */
package caldato.tv.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

import caldato.tv.R
import caldato.tv.adapters.holders.VHProgram
import caldato.tv.extensions.findNowPlayingIndex
import caldato.tv.pojo.Schedule

/**
 * Shares its value with TYPE_CURRENT without clashing, because each adapter only sees view types
 * from its own rows.
 */
internal const val ROW_PROGRAM = 2

class RecyclerAdapterPrograms : BaseRecyclerViewAdapter() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ROW_PROGRAM -> {
                val programView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.row_program, viewGroup, false)
                VHProgram(programView)
            }
            else -> throw IllegalStateException("Unknown viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = displayedRows[position]
        when (row.getItemViewType()) {
            ROW_PROGRAM -> {
                (holder as VHProgram).apply {
                    bind((row as RowProgram).schedule, today, theme)
                }
            }
        }
    }

    fun setSchedule(schedule: List<Schedule>) {
        removeRowsWithViewType(ROW_PROGRAM)
        for (program in schedule) {
            displayedRows.add(RowProgram(program))
        }
        // Stays -1 when findNowPlayingIndex finds no entry on air, and it is also -1 before any
        // schedule is set.
        nowPlayingIndex = schedule.findNowPlayingIndex()
        notifyDataSetChanged()
    }

    var nowPlayingIndex = -1
    /**
     * today and theme are read only in onBindViewHolder, so set them before setSchedule or force a
     * rebind afterwards.
     */
    var today = false
    var theme = 0
    var onClick: ((Calendar?) -> Unit)? = null

    private class RowProgram(val schedule: Schedule) : BaseRow() {
        override fun getItemViewType(): Int {
            return ROW_PROGRAM
        }
    }
}
