/*
 * Holds the profile settings screens' shared composable pieces as object fields. Four are grid
 * item bodies that pass a localized heading to ProfileSettingsHeading, one grid item wraps another
 * field of this object in ProfileSettingsSectionCard, one is a single-line label, and one is row
 * text tinted with readingSizeAccent. Every string is looked up with AppStrings.get during
 * composition rather than stored.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText

/** Shared composable lambdas used by the profile settings screens. */
internal object `ComposableSingletons$ProfileSettingsScreensKt` {
  /**
   * Each heading item takes no other input, so its look depends only on ProfileSettingsHeading and
   * the string it passes.
   */
  internal val `lambda$1412379179`: @Composable LazyGridItemScope.() -> Unit = {
    ProfileSettingsHeading(AppStrings.get(R.string.shell_17c629f6ef37))
  }

  internal val `lambda$1062664031`: @Composable LazyGridItemScope.() -> Unit = {
    ProfileSettingsHeading(AppStrings.get(R.string.shell_c3c7fdfef7d2))
  }

  internal val `lambda$_498417254`: @Composable LazyGridItemScope.() -> Unit = {
    ProfileSettingsHeading(AppStrings.get(R.string.shell_5ef63bbe78e4))
  }

  /**
   * No receiver scope, so this label fits any plain composable slot; maxLines = 1 keeps it on one
   * line.
   */
  internal val `lambda$1107215874`: @Composable () -> Unit = labelText@{
    // The 13 sp size goes through yypScaledText, so the drawn size follows that helper, not a
    // fixed value.
    Text(
      text = AppStrings.get(R.string.shell_62b46f24ae40),
      color = AppColors.dynamic(Color(4279548070L), Color(4284410580L)),
      fontSize = yypScaledText(13.sp),
      fontWeight = FontWeight.SemiBold,
      maxLines = 1,
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
    )
  }

  internal val `lambda$_649137417`: @Composable LazyGridItemScope.() -> Unit = {
    ProfileSettingsHeading(AppStrings.get(R.string.shell_df178a4e3ee3))
  }

  /**
   * Must stay above lambda$484177824: object fields initialize in order, and that field reads this
   * one.
   */
  internal val `lambda$416739704`: @Composable ColumnScope.() -> Unit = {
    Text(
      text = AppStrings.get(R.string.shell_0a1ae78c1ef6),
      color = profileMutedText,
      style = MaterialTheme.typography.bodyMedium,
    )
  }

  internal val `lambda$484177824`: @Composable LazyGridItemScope.() -> Unit = {
    ProfileSettingsSectionCard(
      AppStrings.get(R.string.shell_4aa9b5b102fc),
      content = `lambda$416739704`,
    )
  }

  /**
   * RowScope receiver, so this text only fits a Row-based content slot.
   */
  internal val `lambda$354837167`: @Composable RowScope.() -> Unit = {
    Text(
      text = AppStrings.get(R.string.shell_33246f6a5e5b),
      color = readingSizeAccent,
      fontWeight = FontWeight.SemiBold,
    )
  }
}
