package top.solriza.yyp.features.crat

import androidx.compose.runtime.Composable

// Composable property that supplies the separator colour, taken from the crat panel border.
internal val CratTestSeparator @Composable get() = cratPanelBorder
