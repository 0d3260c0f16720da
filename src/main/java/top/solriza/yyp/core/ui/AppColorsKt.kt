/*
 * Declares the composition-local dark-theme flag that AppColors reads, defaulting to false.
 */
@file:JvmName("AppColorsKt")

package top.solriza.yyp.core.ui

import androidx.compose.runtime.staticCompositionLocalOf

val LocalYypDarkTheme = staticCompositionLocalOf { false }
