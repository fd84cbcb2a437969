/*
 * Shows one TV host as a photo loaded with rounded corners, plus the host's name, filling both
 * views on each bind.
 */
package caldato.tv.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import caldato.tv.R
import caldato.tv.extensions.loadAvatarWithRoundedCorners
import caldato.tv.pojo.TvHost

class ViewHolderLeading(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val photo = itemView.findViewById<ImageView>(R.id.photo)!!
    private val name = itemView.findViewById<TextView>(R.id.name)!!

    fun bind(host: TvHost) {
        // The value argument is passed as 5f.
        photo.loadAvatarWithRoundedCorners(host.image, value = 5f)
        name.text = host.name
    }
}
