/*
 * Immutable record tying a channel name and id to non-null Facebook and YouTube strings.
 */
package caldato.tv.pojo

data class Link(
        val channel: String,
        val facebook: String,
        val id: Int,
        val youtube: String
)
