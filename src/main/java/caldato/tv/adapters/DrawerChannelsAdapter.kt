/*
 * Lists drawer channels as logos loaded by Glide, with YouTube and Facebook icons on each row.
 * Each ViewHolder registers itself as click listener for both icons and its whole row. onClick
 * then sorts the tap by view id and passes the adapter position to the optional
 * OnItemClickListener. The listener reads the matching DrawerItemModel itself.
 */
package caldato.tv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import caldato.tv.R

class DrawerChannelsAdapter internal constructor(
        val context: Context,
        val data: List<DrawerItemModel>
) : RecyclerView.Adapter<DrawerChannelsAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var onItemClickListener: OnItemClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.drawer_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = data.size

    /**
     * Only the logo is bound; the icons keep their layout state, and the links stay in data for
     * the listener to look up by position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context)
            .load(data[position].logo)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.icChannelLogo)
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val icChannelLogo: ImageView
        val icChannelYouTube: ImageView
        val icChannelFacebook: ImageView

        override fun onClick(v: View?) {
            // Icon ids are tried before itemView.id, so an icon tap reports only its own callback.
            // A tap elsewhere on the row reaches the last branch. adapterPosition can be
            // NO_POSITION (-1) during list updates and is passed on unchanged.
            when (v?.id) {
                R.id.icChannelYouTube -> {
                    onItemClickListener?.onYouTubeClicked(adapterPosition)
                }
                R.id.icChannelFacebook -> {
                    onItemClickListener?.onFbClicked(adapterPosition)
                }
                itemView.id -> {
                    onItemClickListener?.onItemClicked(adapterPosition)
                }
            }
        }

        /**
         * Runs once per holder, so listeners are set at creation rather than on every bind.
         */
        init {
            icChannelLogo = itemView.findViewById(R.id.icChannelLogo)
            icChannelYouTube = itemView.findViewById(R.id.icChannelYouTube)
            icChannelFacebook = itemView.findViewById(R.id.icChannelFacebook)
            icChannelFacebook.setOnClickListener(this)
            icChannelYouTube.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }

    data class DrawerItemModel(
        val id: Int,
        val logo: String,
        val fbLink: String?,
        val youTubeLink: String?
    )

    interface OnItemClickListener {
        fun onYouTubeClicked(position: Int)
        fun onItemClicked(position: Int)
        fun onFbClicked(position: Int)
    }

}
