/*
 * Generic holder pairing a payload of any type with a success flag.
 */
package caldato.tv.pojo

data class Data<T>(
        val data: T,
        val success: Boolean
)
