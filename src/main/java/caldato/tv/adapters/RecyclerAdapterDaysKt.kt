@file:JvmName("RecyclerAdapterDaysKt")

package caldato.tv.adapters

/**
 * Top-level, so it is shared by every days adapter and keeps its value across instances. 2 means
 * today.
 */
var selectedDay = 2
