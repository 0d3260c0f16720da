/*
 * Holds fixed composable lambdas for profile status cards, button labels and plain texts, so
 * callers can reuse one instance instead of building a new lambda. The values form two parallel
 * groups, each with three cards: a titled message, a loading card with a title only, and a second
 * titled message. Each card comes in two forms: one for lazy lists, where the card is a (Modifier)
 * lambda handed to ProfileCenteredContent, and one for lazy grid items that passes no modifier.
 * Text is looked up through AppStrings.get each time a lambda runs, not when the object is first
 * loaded.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Only stateless values live here, so any lambda can be shared across compositions. The lambdas
 * differ only in which string resources they show.
 */
object `ComposableSingletons$ProfileMessageScreensKt` {

    /**
     * The card takes the Modifier it is given rather than its own, so ProfileCenteredContent
     * controls its size and placement.
     */
    internal val `lambda$-1802131441`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_a323ce0e3b6d),
            message = AppStrings.get(R.string.shell_ad0164f9592b),
            modifier = modifier
        )
    }

    /**
     * This list-item form adds nothing but the centering wrapper; the card content lives in the
     * lambda above.
     */
    internal val `lambda$220799041`: @Composable LazyItemScope.() -> Unit = {
        ProfileCenteredContent(`lambda$-1802131441`)
    }

    /**
     * With loading set, only a title is passed; the card gets no message in this state.
     */
    internal val `lambda$-153664762`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_6d1002a3531d),
            loading = true, modifier = modifier
        )
    }

    internal val `lambda$-1737656648`: @Composable LazyItemScope.() -> Unit = {
        ProfileCenteredContent(`lambda$-153664762`)
    }

    internal val `lambda$1972712456`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_652ef0104c80),
            message = AppStrings.get(R.string.shell_ea1bd1c5c946),
            modifier = modifier
        )
    }

    internal val `lambda$388720570`: @Composable LazyItemScope.() -> Unit = {
        ProfileCenteredContent(`lambda$1972712456`)
    }

    /**
     * The RowScope receiver fits a slot such as a button's content. The same string is reused by
     * the RowScope text in the second group.
     */
    internal val `lambda$718491318`: @Composable RowScope.() -> Unit = {
        Text(
            AppStrings.get(R.string.shell_cb63c62e50f8)
        )
    }

    /**
     * This has no receiver, so it suits slots that take a plain composable, unlike the RowScope
     * label above.
     */
    internal val `lambda$403180093`: @Composable () -> Unit = {
        Text(
            text = AppStrings.get(R.string.shell_ab3656a956f5)
        )
    }

    /**
     * This grid form repeats the first list card's strings but calls ProfileStateCard directly
     * with its default modifier. Keep its strings in step with the list form if either changes.
     */
    internal val `lambda$293294443`: @Composable LazyGridItemScope.() -> Unit = {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_a323ce0e3b6d),
            message = AppStrings.get(R.string.shell_ad0164f9592b)
        )
    }

    internal val `lambda$420159124`: @Composable LazyGridItemScope.() -> Unit = {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_6d1002a3531d),
            loading = true
        )
    }

    internal val `lambda$-523835694`: @Composable LazyGridItemScope.() -> Unit = {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_652ef0104c80),
            message = AppStrings.get(R.string.shell_ea1bd1c5c946)
        )
    }

    /**
     * This starts the second group. It shares its title resource with the first group's first card
     * but shows a different message.
     */
    internal val `lambda$-1183704102`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_a323ce0e3b6d),
            message = AppStrings.get(R.string.shell_4c575522655b),
            modifier = modifier
        )
    }

    internal val `lambda$-1118448280`: @Composable LazyItemScope.() -> Unit = {
        ProfileCenteredContent(`lambda$-1183704102`)
    }

    internal val `lambda$-576338429`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_cd11ba615104),
            loading = true, modifier = modifier
        )
    }

    internal val `lambda$2004964369`: @Composable LazyItemScope.() -> Unit = {
        ProfileCenteredContent(`lambda$-576338429`)
    }

    internal val `lambda$46443713`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_a4cc3e48e8e3),
            message = AppStrings.get(R.string.shell_834c8852e4b3),
            modifier = modifier
        )
    }

    internal val `lambda$-1667220785`: @Composable LazyItemScope.() -> Unit = {
        ProfileCenteredContent(`lambda$46443713`)
    }

    /**
     * This is the same as the first group's RowScope label and shows the same string resource.
     */
    internal val `lambda$421626963`: @Composable RowScope.() -> Unit = {
        Text(
            AppStrings.get(R.string.shell_cb63c62e50f8)
        )
    }

    internal val `lambda$-835470356`: @Composable () -> Unit = {
        Text(
            text = AppStrings.get(R.string.shell_09b87b1080d8)
        )
    }

    /**
     * This is the grid form of the second group's first card. It has the same title and message as
     * the list form, but no modifier.
     */
    internal val `lambda$711305441`: @Composable LazyGridItemScope.() -> Unit = {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_a323ce0e3b6d),
            message = AppStrings.get(R.string.shell_4c575522655b)
        )
    }

    internal val `lambda$-1087207912`: @Composable LazyGridItemScope.() -> Unit = {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_cd11ba615104),
            loading = true
        )
    }

    /**
     * This is the grid form of the second group's last card and mirrors its list form without a
     * modifier.
     */
    internal val `lambda$-676458726`: @Composable LazyGridItemScope.() -> Unit = {
        ProfileStateCard(
            title = AppStrings.get(R.string.shell_a4cc3e48e8e3),
            message = AppStrings.get(R.string.shell_834c8852e4b3)
        )
    }
}
