/*
 * Gson's SerializedName binds the JSON keys "28" and "29" to two named OnAir entries.
 */
package caldato.tv.pojo

import com.google.gson.annotations.SerializedName

data class OnAirWrapper(
        @SerializedName("28")
        val airFirst: OnAir,
        @SerializedName("29")
        val airSecond: OnAir
)
