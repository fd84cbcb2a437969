/*
 * Shows TvHost rows, each bound through ViewHolderLeading. setLeading replaces the list by
 * clearing, which notifies, then appending. addLeading appends and refreshes the whole list. Every
 * row added is a Row, so the cast in onBindViewHolder holds.
 */
package caldato.tv.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.adapters.holders.ViewHolderLeading
import caldato.tv.pojo.TvHost

class RecyclerAdapterLeading : BaseRecyclerViewAdapter() {

    /**
     * Wraps one host and keeps the default view type 0.
     */
    private class Row(val host: TvHost) : BaseRecyclerViewAdapter.BaseRow()

    fun setLeading(l: List<TvHost>) {
        clear()
        addLeading(l)
    }

    fun addLeading(l: List<TvHost>) {
        for (host in l) {
            displayedRows.add(Row(host))
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_leading, parent, false)
        return ViewHolderLeading(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        with(viewHolder as ViewHolderLeading) {
            bind((displayedRows[position] as Row).host)
        }
    }

}
