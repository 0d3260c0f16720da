/*
 * Wraps each media list colour in a read-only composable property whose getter returns the
 * PascalCase value of the same name, so these names can only be read during composition.
 */
package top.solriza.yyp.features.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The media list colours under the camelCase names most of their callers use.
internal val mediaListPageBackground: Color @Composable get() = MediaListPageBackground
/**
 * Each getter reads its value again on every access and nothing is cached here, so the properties
 * always give what the PascalCase values give at that moment.
 */
internal val mediaListSurface: Color @Composable get() = MediaListSurface
internal val mediaListBrandText: Color @Composable get() = MediaListBrandText
internal val mediaListMutedText: Color @Composable get() = MediaListMutedText
internal val mediaListPrimaryBlue: Color @Composable get() = MediaListPrimaryBlue
internal val mediaListPrimaryWash: Color @Composable get() = MediaListPrimaryWash
internal val mediaListPanelBorder: Color @Composable get() = MediaListPanelBorder
internal val mediaListWarningWash: Color @Composable get() = MediaListWarningWash
internal val mediaListWarningBorder: Color @Composable get() = MediaListWarningBorder
internal val mediaListWarningText: Color @Composable get() = MediaListWarningText
