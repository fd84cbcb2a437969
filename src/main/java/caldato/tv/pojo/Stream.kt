/*
 * Full channel record: required name, id, stream and current OnAir entry, plus nullable image,
 * Facebook and YouTube strings, their scheme strings and three colour variants.
 */
package caldato.tv.pojo

data class Stream(
        val channel: String,
        val id: Int,
        val stream: String,
        val image: String?,
        val facebook: String?,
        val facebook_scheme: String?,
        val youtube: String?,
        val youtube_scheme: String?,
        val light_color: String?,
        val default_color: String?,
        val dark_color: String?,
        val on_air: OnAir
)
