/*
 * Sets the hosting Activity window's system bar colors and light or dark icon appearance while the
 * calling composable is in composition, then puts back what the window had before. The effect
 * saves the current window and insets-controller state, writes the new values, and restores the
 * saved ones in onDispose. A change to any keyed input disposes the old effect before running a
 * new one, so each restore comes before the next apply. Both apply and restore end by requesting
 * insets now and once more later.
 */
package top.solriza.yyp.core.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat

@Composable
fun AppSystemBarsEffect(
    statusBarColor: Color = Color.Transparent,
    navigationBarColor: Color = Color.Transparent,
    lightStatusBars: Boolean? = null,
    lightNavigationBars: Boolean? = null,
    navigationBarContrastEnforced: Boolean = false,
) {
    val view = LocalView.current
    val darkTheme = LocalYypDarkTheme.current
    // A null override follows the theme: lightStatusBars = null with darkTheme = true gives
    // lightStatus = false.
    val lightStatus = lightStatusBars ?: !darkTheme
    val lightNav = lightNavigationBars ?: !darkTheme
    // Colors are turned into ARGB ints and used as effect keys, so the effect reruns when a color
    // value changes.
    val statusArgb = statusBarColor.toArgb()
    val navArgb = navigationBarColor.toArgb()

    DisposableEffect(view, statusArgb, navArgb, lightStatus, lightNav, navigationBarContrastEnforced) {
        val context = view.context
        // If no Activity is found in the context chain, there is no window to change, so the
        // effect does nothing and its dispose is empty.
        val window = context.findActivity()?.window ?: return@DisposableEffect onDispose { }
        val previousStatusBarColor = window.statusBarColor
        val previousNavigationBarColor = window.navigationBarColor
        val insetsController = WindowCompat.getInsetsController(window, view)
        val previousLightStatusBars = insetsController.isAppearanceLightStatusBars
        val previousLightNavigationBars = insetsController.isAppearanceLightNavigationBars
        // Contrast enforcement is read only on API 29 (Q) and later; null means nothing was saved.
        val previousContrastEnforced = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> window.isNavigationBarContrastEnforced
            else -> null
        }

        // Content is drawn edge to edge both while the effect is active and after restore; this
        // setting is never rolled back.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusArgb
        window.navigationBarColor = navArgb
        insetsController.isAppearanceLightStatusBars = lightStatus
        insetsController.isAppearanceLightNavigationBars = lightNav
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = navigationBarContrastEnforced
        }
        view.requestApplyAppInsets()

        // Restore the window's previous system bar appearance
        onDispose {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = previousStatusBarColor
            window.navigationBarColor = previousNavigationBarColor
            insetsController.isAppearanceLightStatusBars = previousLightStatusBars
            insetsController.isAppearanceLightNavigationBars = previousLightNavigationBars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                previousContrastEnforced?.let { window.isNavigationBarContrastEnforced = it }
            }
            view.requestApplyAppInsets()
        }
    }
}

/**
 * Asks for insets right away and again from the view's message queue, so the request is repeated
 * after pending work has run.
 */
internal fun View.requestApplyAppInsets() {
    ViewCompat.requestApplyInsets(this)
    post {
        ViewCompat.requestApplyInsets(this)
    }
}

/**
 * Unwraps ContextWrapper layers recursively until it finds an Activity, and returns null if the
 * chain ends without one.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
