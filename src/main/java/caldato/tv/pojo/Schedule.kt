/*
 * Schedule slot with from and till bounds plus display text and images, all non-nullable.
 */
package caldato.tv.pojo

data class Schedule(
    val from: String,
    val image: String,
    val link: String,
    val short: String,
    val thumb: String,
    val till: String,
    val title: String
)
