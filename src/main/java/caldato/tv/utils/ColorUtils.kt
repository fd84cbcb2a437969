package caldato.tv.utils

object ColorUtils {
    /**
     * The colour between from and to at that fraction: 0 gives from, 1 gives to.
     */
    fun getColor(from: Int, to: Int, fraction: Float): Int {
        return androidx.core.graphics.ColorUtils.blendARGB(from, to, fraction)
    }
}
