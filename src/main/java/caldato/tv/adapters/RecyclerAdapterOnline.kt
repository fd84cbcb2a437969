/*
 * Feeds a RecyclerView with a player row, an optional on-air row and a short run of upcoming
 * program rows, all kept in displayedRows inherited from BaseRecyclerViewAdapter. The constructor
 * adds the player row, and setOnAir and setSchedule then insert or replace the other rows. Each of
 * those two sends range notifications that match the change, so RecyclerView updates only the
 * affected rows instead of rebinding everything. Each row reports its view type;
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts both holder and row
 * back to their concrete classes to bind them.
 */
package caldato.tv.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ui.PlayerView

import kotlin.math.min

import caldato.tv.R
import caldato.tv.adapters.holders.VHProgram
import caldato.tv.adapters.holders.ViewHolderCurrentProgram
import caldato.tv.adapters.holders.ViewHolderPlayer
import caldato.tv.extensions.findNowPlayingIndex
import caldato.tv.extensions.inflate
import caldato.tv.pojo.OnAir
import caldato.tv.pojo.Schedule

/**
 * View type codes returned by the row classes below; both view holder methods branch on them, and
 * any other value makes onCreateViewHolder throw.
 */
internal const val TYPE_TV = 1

internal const val TYPE_CURRENT = 2

internal const val TYPE_PROGRAM = 3

/**
 * Row 0 is always the player row, row 1 the on-air row once setOnAir has run, and program rows
 * follow them: from position 2, or from 1 while there is no on-air row yet.
 */
class RecyclerAdapterOnline : BaseRecyclerViewAdapter() {

    var theme = 0
    /**
     * Must be assigned before the player row is bound, because onBindViewHolder reads it and
     * reading an unset lateinit throws.
     */
    lateinit var onFullScreen: (PlayerView) -> Unit
    /**
     * Set to the player row's holder each time that row binds, so callers can reach the player;
     * null until the first bind.
     */
    var playerHolder: ViewHolderPlayer? = null

    init {
        displayedRows.add(RowTV())
        notifyDataSetChanged()
    }

    fun setSchedule(schedule: List<Schedule>) {
        val currentRows = displayedRows.size
        // Program rows sit after the player row and the on-air row, if that is there yet.
        val programStart = displayedRows.count { it.getItemViewType() != TYPE_PROGRAM }
        // Example: with player, on-air and four program rows, currentRows is 6, programStart is 2
        // and oldRowsCount is 4.
        val oldRowsCount = currentRows - programStart
        removeRowsWithViewType(TYPE_PROGRAM)
        notifyItemRangeRemoved(programStart, oldRowsCount)
        val onAirProgram = schedule.findNowPlayingIndex()
        if (onAirProgram != -1) {
            // the program on air and up to three following ones
            val programIndexStart = onAirProgram
            // Clamped to the end of the list: with 10 entries and the on-air one at index 8, the
            // end is min(10, 12) = 10, so only two rows are added.
            val programIndexEnd = min(schedule.lastIndex + 1, programIndexStart + 4)
            if (programIndexStart < programIndexEnd) {
                for (program in schedule.subList(programIndexStart, programIndexEnd)) {
                    displayedRows.add(RowProgram(program))
                }
            }
        }
        // Everything from programStart on is a program row just added.
        notifyItemRangeInserted(programStart, displayedRows.size - programStart)
    }

    fun setOnAir(onAir: OnAir) {
        if (hasRowsWithViewType(TYPE_CURRENT)) {
            removeRowsWithViewType(TYPE_CURRENT)
            // Removing the old row and adding the new one at index 1 leaves the row count
            // unchanged, so a change notice at position 1 is enough.
            displayedRows.add(1, RowCurrent(onAir))
            notifyItemChanged(1)
        } else {
            displayedRows.add(1, RowCurrent(onAir))
            // Program rows already shown move down one position, which this insertion notice
            // covers.
            notifyItemInserted(1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TV -> {
                val v = parent.inflate(R.layout.row_tv)
                ViewHolderPlayer(v)
            }
            TYPE_CURRENT -> {
                val v = parent.inflate(R.layout.row_current_program)
                ViewHolderCurrentProgram(v)
            }
            TYPE_PROGRAM -> {
                val v = parent.inflate(R.layout.row_program)
                VHProgram(v)
            }
            else -> throw IllegalStateException("Can't create view holder")
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = displayedRows[position]
        when (row.getItemViewType()) {
            TYPE_TV -> {
                (holder as ViewHolderPlayer).apply {
                    bind()
                    onFullScreen = this@RecyclerAdapterOnline.onFullScreen
                    playerHolder = this
                }
            }
            TYPE_CURRENT -> {
                (holder as ViewHolderCurrentProgram).apply {
                    bind((row as RowCurrent).onAir)
                    setTheme(this@RecyclerAdapterOnline.theme)
                }
            }
            TYPE_PROGRAM -> {
                (holder as VHProgram).apply {
                    // Passes true where RecyclerAdapterPrograms passes its today flag; theme is
                    // read only at bind time, so a new theme appears only after rows rebind.
                    bind((row as RowProgram).schedule, true, theme)
                    hideRing()
                }
            }
        }
    }

    private class RowTV : BaseRow() {
        override fun getItemViewType(): Int {
            return TYPE_TV
        }
    }

    private class RowCurrent(val onAir: OnAir) : BaseRow() {
        override fun getItemViewType(): Int {
            return TYPE_CURRENT
        }
    }

    private class RowProgram(val schedule: Schedule) : BaseRow() {
        override fun getItemViewType(): Int {
            return TYPE_PROGRAM
        }
    }
}
