/*
 * Holds fixed Compose fragments (text labels and icons) as values inside one object, so each
 * lambda is created once and the same instance can be reused as slot content. Labels call
 * AppStrings.get inside the lambda body, so their text is looked up each time the fragment is
 * composed. Theme colors are also read at composition.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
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
import top.solriza.yyp.core.ui.yypScaledText

internal object ComposableSingletonsListeningScreens {
    internal val `lambda$_93903282`: @Composable () -> Unit = {
        Text(
            text = AppStrings.get(R.string.media_f1d29bbba468),
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val `lambda$_491866719`: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Add,
            AppStrings.get(R.string.media_09cb3370e045),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The RowScope receiver means this fragment can only be invoked where a RowScope is supplied,
     * such as a Material3 button's content slot.
     */
    internal val `lambda$_404093988`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_4d0b4688c787))
    }

    /**
     * A null contentDescription makes accessibility services skip this icon. The fixed white tint
     * does not follow the theme.
     */
    internal val `lambda$_387990465`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Edit,
            contentDescription = null,
            tint = Color.White
        )
    }

    internal val `lambda$1445116072`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DeleteOutline,
            contentDescription = null,
            tint = Color.White
        )
    }

    internal val `lambda$_1935727626`: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.media_d319af5a7023))
    }

    internal val `lambda$_73872739`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_33246f6a5e5b))
    }

    /**
     * Uses the same string resource as the RowScope label above, but with an explicit 17sp size
     * passed through yypScaledText.
     */
    internal val `lambda$_880962970`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_4d0b4688c787), fontSize = 17.sp.yypScaledText())
    }

    internal val `lambda$_1485652417`: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.media_288d7f41f40f))
    }

    /**
     * The auto-mirrored arrow flips horizontally in right-to-left layouts. Its description comes
     * from AppStrings rather than being null.
     */
    internal val `lambda$_317267285`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            AppStrings.get(R.string.media_11d024154013)
        )
    }

    internal val `lambda$_1365673648`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_e2d53a6d3a6a))
    }

    /**
     * Padding comes before size, so the glyph stays 36dp and the icon takes 20 + 36 + 20 = 76dp on
     * each side.
     */
    internal val `lambda$1043121972`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.QueueMusic,
            contentDescription = null,
            modifier = Modifier.padding(20.dp).size(36.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
