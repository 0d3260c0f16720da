/*
 * Holds reusable composable lambdas, each drawing one Material3 Icon or Text whose string comes
 * from AppStrings.get with a resource id, so callers can pass the same instance as a slot
 * argument. Lambdas with a RowScope receiver fit row-based slots such as Button content, while the
 * others take no receiver. The lookup runs inside each lambda, so the text is resolved when the
 * lambda composes, not when the property is initialized.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * The AutoMirrored arrow flips in right-to-left layouts, and contentDescription gives screen
 * readers a label for it.
 */
val backIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = AppStrings.get(R.string.media_11d024154013),
    )
}

val buttonTextA: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_a82c993d7388))
}

val textA: @Composable (() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_a323ce0e3b6d))
}

val buttonTextB: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_6c01b0cfd0e4))
}

val buttonTextC: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_4d0b4688c787))
}

val buttonTextD: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_cb63c62e50f8))
}

val textB: @Composable (() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_a1da7c58345d))
}

val textC: @Composable (() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_a24a24d5f9e7))
}

val buttonTextE: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_186d694d900b))
}

val buttonTextF: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_c6566a48d7f1))
}

val textD: @Composable (() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_e17ed0a01ec6))
}

val textE: @Composable (() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_6994b7cb0e81))
}

val buttonTextG: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_3755f56f2f83))
}

/**
 * This uses the same resource id as buttonTextC, so both lambdas show identical text.
 */
val buttonTextH: @Composable (RowScope.() -> Unit) = {
    Text(text = AppStrings.get(R.string.media_4d0b4688c787))
}
