/*
 * Acts as a delegated String property that drops its message once the locale revision moves on, so
 * text set under one locale is hidden after a switch. Both the message and its stamped revision
 * are Compose state, so readers recompose when either changes.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import top.solriza.yyp.core.localization.AppStrings

// Message holder that reads as empty once the locale has changed since the message was set.
class LearningUiMessageState : ReadWriteProperty<Any?, String> {
    private var value by mutableStateOf("")
    private val revision = mutableIntStateOf(AppStrings.localeRevision)

    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
        if (revision.intValue == AppStrings.localeRevision) value else ""

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        // Every set stamps the current revision, so even re-setting the same text makes it visible
        // again after a locale change.
        revision.intValue = AppStrings.localeRevision
        this.value = value
    }
}
