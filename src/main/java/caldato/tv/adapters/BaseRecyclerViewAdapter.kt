/*
 * Base adapter whose item count and view types come from the displayedRows list, each BaseRow
 * reporting its own type (0 unless overridden). Subclasses fill the list and bind rows. clear
 * empties it and refreshes. removeRowsWithViewType changes the list without notifying, so callers
 * must notify afterwards.
 */
package caldato.tv.adapters

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val displayedRows = ArrayList<BaseRow>()

    override fun getItemCount(): Int {
        return displayedRows.size
    }

    abstract class BaseRow {
        open fun getItemViewType() = 0
    }

    fun clear() {
        displayedRows.clear()
        notifyDataSetChanged()
    }

    /**
     * Final so subclasses cannot bypass the row objects' own view types.
     */
    final override fun getItemViewType(position: Int): Int {
        return displayedRows[position].getItemViewType()
    }

    fun removeRowsWithViewType(viewType: Int) {
        val iterator = displayedRows.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().getItemViewType() == viewType) {
                iterator.remove()
            }
        }
    }

    fun hasRowsWithViewType(viewType: Int): Boolean {
        return displayedRows.any { it.getItemViewType() == viewType }
    }
}
