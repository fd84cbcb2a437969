/*
 * Holds one host's descriptive text, links and images; short is untyped.
 */
package caldato.tv.pojo

data class TvHost(
    val descr: String,
    val id: String,
    val image: String,
    val link: String,
    val name: String,
    val programs: String,
    val short: Any,
    val thumb: String
)
