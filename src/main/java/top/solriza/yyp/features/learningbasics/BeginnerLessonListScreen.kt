/*
 * Shows the beginner lessons as a scrollable, adaptive grid of cards under a top bar with a back
 * button. BeginnerLessonListScreen lays out the Scaffold and the grid and hands each
 * BeginnerLessonGroup to BeginnerLessonCard, which draws its name, a one-line preview and an
 * arrow. Navigation stays with the caller: the back button calls onBack, and a card tap calls
 * onOpenLesson with that group's index field rather than its position in the grid. Padding and
 * gaps come from LocalYypUiMetrics, so they scale with the app's UI metrics.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * The six beginner lessons as cards, each with the first words it teaches; a tap opens the lesson
 * by its index.
 */
@Composable
fun BeginnerLessonListScreen(
    onBack: () -> Unit,
    onOpenLesson: (Int) -> Unit,
) {
    // Read once per composition and used for the grid's content padding and its 12 dp gaps, which
    // go through metrics.scaled so they scale the same way as the cards.
    val metrics = LocalYypUiMetrics.current
    // The bar and the page both use groupedBackground, so the top bar does not stand out as a
    // separate strip.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsBeginnerLessonListScreen.topBarTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsBeginnerLessonListScreen.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = LearningBasicsColors.groupedBackground),
            )
        },
        containerColor = LearningBasicsColors.groupedBackground,
    ) { innerPadding ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 300.dp),
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentPadding = PaddingValues(metrics.pageHorizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(12.dp)),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(12.dp)),
        ) {
            // Keys are group.index, so every group in BeginnerLessonGroup.all needs a distinct
            // index, because a lazy grid rejects duplicate keys. The same value is passed to
            // onOpenLesson, so the caller gets the group's own index and not its grid position.
            items(BeginnerLessonGroup.all, key = { group -> group.index }) { group ->
                BeginnerLessonCard(group = group, onClick = { onOpenLesson(group.index) })
            }
        }
    }
}

/**
 * One grid cell. The whole card is a single button that fills the cell's width and calls onClick,
 * which the grid has already bound to the group's index.
 */
@Composable
private fun BeginnerLessonCard(
    group: BeginnerLessonGroup,
    onClick: () -> Unit,
) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = LearningBasicsColors.surface,
        border = BorderStroke(1.dp, LearningBasicsColors.border),
    ) {
        // The text column takes weight 1f, so it gets all the width left after the arrow. Long
        // names wrap and the one-line preview is cut with an ellipsis, while the arrow stays at
        // the right edge.
        Row(
            modifier = Modifier.padding(horizontal = metrics.panelContentPadding, vertical = metrics.scaled(16.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp)),
            ) {
                Text(
                    group.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = LearningBasicsColors.primaryText,
                )
                // The Cantonese of the first words, as a taste of the lesson.
                Text(
                    group.items.take(5).joinToString("、") { it.j },
                    style = MaterialTheme.typography.bodyMedium,
                    color = LearningBasicsColors.secondaryText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Decorative only, so it has no content description. Accessibility announces the card
            // itself as a button through Role.Button.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = LearningBasicsColors.tertiaryText,
            )
        }
    }
}
