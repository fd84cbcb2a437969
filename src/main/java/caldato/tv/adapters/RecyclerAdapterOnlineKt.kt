@file:JvmName("RecyclerAdapterOnlineKt")

package caldato.tv.adapters

/**
 * The view type ids must stay distinct. onCreateViewHolder throws for any other value.
 */
internal const val TYPE_TV = 1

internal const val TYPE_CURRENT = 2

internal const val TYPE_PROGRAM = 3
