/*
 * Describes one on-air entry: only title is non-nullable, and every other field may be null, so
 * callers must check them.
 */
package caldato.tv.pojo

data class OnAir(
        val stream: String?,
        val title: String,
        val short: String?,
        val descr: String?,
        val image: String?,
        val thumb: String?,
        val hosts: String?,
        val guests: String?,
        val from: String?,
        val till: String?
)
