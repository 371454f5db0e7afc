/*
 * Sets up the app's Material theme and its risk verdict colours. On Android 12 and later it uses
 * the wallpaper-based dynamic scheme; on older releases it uses the fixed light or dark palette
 * below. Risk colours travel through a composition local. In dark mode they are replaced by a dark
 * set, and in light mode whatever value is already provided is passed on unchanged.
 */
package pt.telnomex.droidcheck.proto.ui

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Only the roles listed here are overridden; all other roles keep the library's light defaults.
 * This palette is used only below Android 12 in light mode.
 */
private val Light = lightColorScheme(
    primary = Color(0xFF2B6385),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFC9E6FF),
    onPrimaryContainer = Color(0xFF001E2F),
    secondaryContainer = Color(0xFFD3E5F5),
    onSecondaryContainer = Color(0xFF0C1D29),
    tertiaryContainer = Color(0xFFFFDDB3),
    onTertiaryContainer = Color(0xFF2A1800),
    background = Color(0xFFF7F9FF),
    surface = Color(0xFFF7F9FF)
)

private val Dark = darkColorScheme(
    primary = Color(0xFF97CCF2),
    onPrimary = Color(0xFF00344E),
    primaryContainer = Color(0xFF004B6E),
    onPrimaryContainer = Color(0xFFC9E6FF),
    secondaryContainer = Color(0xFF384956),
    onSecondaryContainer = Color(0xFFD3E5F5),
    tertiaryContainer = Color(0xFF5D4200),
    onTertiaryContainer = Color(0xFFFFDDB3),
    background = Color(0xFF101418),
    surface = Color(0xFF101418)
)

/** Risk verdict colours; the default is the light palette. */
val LocalRiskColors: ProvidableCompositionLocal<RiskColors> = staticCompositionLocalOf {
    // Six colours passed by position; the dark set in DroidCheckTheme must keep the same order.
    RiskColors(
        Color(0xFFFFDAD6), Color(0xFF410002),
        Color(0xFFFFDDB3), Color(0xFF2A1800),
        Color(0xFFCDEDD0), Color(0xFF05210C)
    )
}

@Composable
fun DroidCheckTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val ctx = LocalContext.current
    val scheme = when {
        // Android 12 (API 31) is the first release with dynamic colour, so the fixed palettes
        // serve only older releases.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(ctx) else dynamicLightColorScheme(ctx)
        dark -> Dark
        else -> Light
    }
    // In light mode this reads the current value, so a RiskColors supplied by an enclosing
    // provider is kept and the default applies only when there is none.
    val risk = if (dark) RiskColors(
        Color(0xFF93000A), Color(0xFFFFDAD6),
        Color(0xFF5D4200), Color(0xFFFFDDB3),
        Color(0xFF1F4F2A), Color(0xFFCDEDD0)
    ) else LocalRiskColors.current
    // Content inside this block reads the chosen set through LocalRiskColors.current. Being a
    // static local, a changed value recomposes the whole content.
    CompositionLocalProvider(LocalRiskColors provides risk) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
