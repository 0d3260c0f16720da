/*
 * Compose pieces for a profile user-setting section: two texts that show a string state, a button
 * that empties two such states, a padded card that stacks its children, a round avatar, and colour
 * getters. The texts and the clear button share MutableState objects passed in by the caller, so
 * clearing redraws any text reading those states. The avatar shows a picked local image over a
 * remote one, and either over a base mark.
 */
package top.solriza.yyp.features.profile

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.normalizeRemoteAssetUrl
import top.solriza.yyp.core.ui.AppColors

@Composable
internal fun userSettingValueTextA(state: MutableState<String>) {
    Text(state.value)
}

@Composable
internal fun userSettingValueTextB(state: MutableState<String>) {
    Text(state.value)
}

@Composable
internal fun userSettingClearButton(state: MutableState<String>, state1: MutableState<String>) {
    TextButton(
        onClick = { state.value = ""; state1.value = "" }
    ) {
        Text(AppStrings.get(R.string.shell_4d04ab486d17))
    }
}

@Composable
internal fun ProfileUserSettingCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(24.dp),
    shape: RoundedCornerShape = RoundedCornerShape(24.dp),
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = profileCardContainer
    ) {
        // Children run in ColumnScope, are spaced 12dp apart and are inset by contentPadding,
        // which is 24dp on every side by default.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

@Composable
internal fun ProfileUserSettingAvatar(nickname: String, avatarUrl: String, selectedAvatarUri: Uri?) {
    // The URL is normalized on each composition, and the result is then tested for blankness
    // below.
    val avatarModel = normalizeRemoteAssetUrl(avatarUrl)
    Box(
        modifier = Modifier.size(96.dp),
        contentAlignment = Alignment.Center
    ) {
        // The mark is drawn first and images are stacked on it in the same 96dp box, so with no
        // picked Uri and a blank normalized URL only the mark shows.
        ProfileAvatarMark(modifier = Modifier.size(96.dp))
        // A freshly picked image takes precedence over the stored remote avatar.
        when {
            selectedAvatarUri != null -> {
                AsyncImage(
                    model = selectedAvatarUri,
                    contentDescription = AppStrings.get(R.string.shell_4ceeeb31a55a),
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
            // This branch is reached only when selectedAvatarUri is null.
            avatarModel.isNotBlank() -> {
                AsyncImage(
                    model = avatarModel,
                    contentDescription = AppStrings.get(R.string.shell_4ceeeb31a55a),
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

internal val profileUserSettingPrimary: Color @Composable get() = AppColors.brand

internal val profileAccountDeleteRed: Color @Composable get() = profileDestructiveColor

/**
 * AppColors.dynamic chooses between the two colours given here.
 */
internal val profileAccountDeleteSurface: Color @Composable get() = AppColors.dynamic(Color(0xFFFFF1F2), Color(0xFF3B111A))
