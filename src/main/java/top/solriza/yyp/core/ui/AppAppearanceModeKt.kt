/*
 * Sets AppCompat's default night mode for the given mode, calling the setter only when the value
 * differs.
 */
@file:JvmName("AppAppearanceModeKt")

package top.solriza.yyp.core.ui

import androidx.appcompat.app.AppCompatDelegate

fun applyAppAppearanceNightMode(mode: AppAppearanceMode) {
    if (AppCompatDelegate.getDefaultNightMode() != mode.appCompatNightMode) {
        AppCompatDelegate.setDefaultNightMode(mode.appCompatNightMode)
    }
}
