/*
 * Turns a theme index into colors, a gradient background and a logo URL, each read from the stream
 * in App.instance()'s appData whose id is asApiChannel of that index. Every color passes through
 * getColorFromHash, so a missing app instance, stream or color string gives one fixed fallback
 * color instead of an error. Indices other than the two themes get fixed values: 0 for tab and
 * navigation-bar colors, Color.BLUE for divider and status-bar colors, a drawable resource for the
 * background, and "no_url" for the logo.
 */
package caldato.tv.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log

import androidx.core.content.ContextCompat

import caldato.tv.App
import caldato.tv.R

const val TV_FIRST_THEME = 0
const val TV_CULTURE_THEME = 1

fun Int.asThemeTabColor(): Int {
    return when (this) {
        TV_FIRST_THEME -> {
            // For theme 0, asApiChannel gives 28, so this picks the stream with id 28; if there is
            // none, the fallback color comes back.
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.dark_color)
        }
        TV_CULTURE_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.dark_color)
        }
        else -> {
            0
        }
    }
}

/**
 * Same lookup as asThemeTabColor, and both read dark_color, so the tab and the navigation bar
 * always get the same color.
 */
fun Int.asNavigationBarColor(): Int {
    return when (this) {
        TV_FIRST_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.dark_color)
        }
        TV_CULTURE_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.dark_color)
        }
        else -> {
            0
        }
    }
}

fun Int.asDividerColor(): Int {
    return when (this) {
        TV_FIRST_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.light_color)
        }
        TV_CULTURE_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.light_color)
        }
        else -> {
            Color.BLUE
        }
    }
}

fun Int.asStatusBarColor(): Int {
    return when (this) {
        TV_FIRST_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.default_color)
        }
        TV_CULTURE_THEME -> {
            getColorFromHash(App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.default_color)
        }
        else -> {
            Color.BLUE
        }
    }
}

fun Int.asThemeBackground(context: Context): Drawable {
    return when (this) {
        TV_FIRST_THEME -> {
            val dark = App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.dark_color
            val light = App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.light_color
            // Light color at the top, dark at the bottom; each end falls back on its own if its
            // string is missing or cannot be parsed.
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    getColorFromHash(light),
                    getColorFromHash(dark)
                )
            )
        }
        TV_CULTURE_THEME -> {
            val dark = App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.dark_color
            val light = App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.light_color
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    getColorFromHash(light),
                    getColorFromHash(dark)
                )
            )
        }
        else -> {
            ContextCompat.getDrawable(context, R.drawable.blue_gradient)!!
        }
    }
}

fun Int?.asLogoUrl(): String {
    // A null receiver matches neither theme and falls through to "no_url".
    if (this == TV_FIRST_THEME) {
        return App.instance()?.appData?.streams?.firstOrNull { it.id == 0.asApiChannel() }?.image ?: "no_url"
    } else if (this == TV_CULTURE_THEME) {
        return App.instance()?.appData?.streams?.firstOrNull { it.id == 1.asApiChannel() }?.image ?: "no_url"
    }
    return "no_url"
}

// Maps a theme index to the stream id used by the API.
fun Int?.asApiChannel(): Int {
    // Any value other than 0, such as 1, 5 or null, gives 29.
    return if (this == 0) 28 else 29
}

private fun getColorFromHash(hash: String?): Int {
    // Null or empty strings skip parsing and go straight to the fallback.
    return if (!hash.isNullOrEmpty()) {
        try {
            // This return leaves the function with the parsed color; parseColor throws on strings
            // it cannot read, such as "#12".
            return Color.parseColor(hash)
        } catch (ex: Exception) {
            // Logs the bad value and its exception at debug level, then uses the same fallback as
            // an empty string.
            Log.d("APP", "Can not parse color from hash: $hash", ex)
            Color.parseColor("#001C50")
        }
    } else {
        Color.parseColor("#001C50")
    }
}
