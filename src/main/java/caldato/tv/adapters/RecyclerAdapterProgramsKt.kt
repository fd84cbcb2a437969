@file:JvmName("RecyclerAdapterProgramsKt")

package caldato.tv.adapters

/**
 * This shares the value 2 with TYPE_CURRENT, which is harmless because each adapter resolves only
 * its own view types.
 */
internal const val ROW_PROGRAM = 2
