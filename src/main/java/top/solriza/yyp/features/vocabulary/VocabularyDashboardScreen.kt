/*
 * Shows the notebook's home page: a search box, word statistics, an add-word card, the quick
 * categories and a button to the category manager. One VocabularyDashboard is fetched in a
 * LaunchedEffect keyed on the openid, a local reloadSerial and the serial of the latest
 * VocabularyNotebookMutationBus event. A retry tap or a change published by another screen, such
 * as the category screen, therefore refetches it. A loaded dashboard stays on screen while a
 * refetch runs or after one fails, and the error then appears as a card above the categories.
 * Without a dashboard, the error card with its retry button takes the dashboard's place.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * The notebook's home: search, the counts, "add word", the quick categories (all, uncategorized,
 * the user's) and category management. Reloads when the notebook changes elsewhere.
 */
@Composable
fun VocabularyDashboardScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onAddWord: () -> Unit,
    onOpenCategory: (String, String) -> Unit,
    onOpenSearch: (String) -> Unit,
    onOpenCategories: () -> Unit,
    service: VocabularyService = remember { VocabularyService() },
) {
    var dashboard by remember { mutableStateOf<VocabularyDashboard?>(null) }
    // Starts true so the first frame shows the loading card instead of an error card.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf("") }
    LearningLanguageEffect { errorMessage = "" }
    var reloadSerial by remember { mutableIntStateOf(0) }
    val searchText = remember { mutableStateOf("") }
    // collectAsState turns the bus's events into state. Only its serial is used, as a key that
    // triggers a refetch.
    val mutationEvent by VocabularyNotebookMutationBus.events.collectAsState()

    // Each run clears the old error first. A change in any key cancels a fetch still running and
    // starts a new one.
    LaunchedEffect(session?.openid, reloadSerial, mutationEvent.serial) {
        isLoading = true
        errorMessage = ""
        try {
            dashboard = service.fetchDashboard(session)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // dashboard keeps its previous value on failure.
            errorMessage = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_vocabulary_list_screen_49afe1a0))
        } finally {
            isLoading = false
        }
    }

    Scaffold(
        containerColor = VocabularyColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = VocabularyDashboardScreenSingletons.topBarTitleLambda,
                navigationIcon = { IconButton(onClick = onBack, content = VocabularyDashboardScreenSingletons.backIconLambda) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = VocabularyColors.pageBackground),
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(VocabularyColors.pageBackground)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item(content = VocabularyDashboardScreenSingletons.spacerLambda)
                item {
                    VocabularySearchCard(
                        value = searchText.value,
                        onValueChange = { searchText.value = it },
                        onSubmit = VocabularyDashboardSearchSubmitA(onOpenSearch, searchText),
                    )
                }
                val loaded = dashboard
                // Order matters here. The loading check comes first, so a null dashboard shows the
                // spinner while a fetch runs, and the error card only after the fetch ends.
                when {
                    loaded == null && isLoading -> item { LoadingCard() }
                    loaded == null -> item {
                        VocabularyDashboardErrorCard(errorMessage) { reloadSerial += 1 }
                    }
                    else -> {
                        item { VocabularyDashboardStatsCard(loaded.stats) }
                        item {
                            Card(
                                onClick = onAddWord,
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = VocabularyColors.brand),
                                content = VocabularyDashboardScreenSingletons.cardContentLambda,
                            )
                        }
                        // Reached only with a loaded dashboard, so this reports a failed refetch
                        // while the older numbers stay above it.
                        if (errorMessage.isNotBlank()) {
                            item { VocabularyDashboardErrorCard(errorMessage) { reloadSerial += 1 } }
                        }
                        // Each row opens its category with both the uuid and the displayName.
                        items(loaded.quickCategories, key = { it.uuid }) { category ->
                            VocabularyDashboardCategoryRow(category) { onOpenCategory(category.uuid, category.displayName) }
                        }
                        item {
                            OutlinedButton(onClick = onOpenCategories, modifier = Modifier.fillMaxWidth()) {
                                Text(AppStrings.get(R.string.learning_vocabulary_dashboard_screen_manage_categories))
                            }
                        }
                    }
                }
                item(content = VocabularyDashboardScreenSingletons.spacerLambda)
            }
        }
    }
}

/** Trimmed and cut to 10 characters; a blank search opens nothing. */
internal fun submitSearch(onOpenSearch: (String) -> Unit, searchText: MutableState<String>) {
    // Trimming runs before take, so "  cat  " becomes "cat" and the spaces use none of the length.
    // Text of only spaces becomes blank.
    val keyword = searchText.value.trim().take(VocabularyKeywordMaxLength)
    if (keyword.isNotBlank()) onOpenSearch(keyword)
}

/**
 * The retry lambdas passed in by the caller increment reloadSerial, which reruns the fetch effect.
 */
@Composable
private fun VocabularyDashboardErrorCard(message: String, onRetry: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(message, color = VocabularyColors.primaryText)
            Button(onClick = onRetry, content = VocabularyDashboardScreenSingletons.buttonLabelLambda)
        }
    }
}

/**
 * Four equal columns for stats.total, unmasteredCount, masteredCount and masteryRate. The rate
 * gets a percent sign appended, so 75 shows as "75%".
 */
@Composable
private fun VocabularyDashboardStatsCard(stats: VocabularyStats) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
    ) {
        Row(modifier = Modifier.padding(vertical = 16.dp)) {
            VocabularyDashboardCount(AppStrings.get(R.string.learning_vocabulary_list_screen_37bff1e5), stats.total.toString())
            VocabularyDashboardCount(AppStrings.get(R.string.learning_filter_unmastered), stats.unmasteredCount.toString())
            VocabularyDashboardCount(AppStrings.get(R.string.learning_filter_mastered), stats.masteredCount.toString())
            VocabularyDashboardCount(AppStrings.get(R.string.learning_vocabulary_dashboard_screen_mastery_rate), "${stats.masteryRate}%")
        }
    }
}

/**
 * Declared on RowScope so it can use weight(1f), giving each count an equal share of the row.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.VocabularyDashboardCount(label: String, value: String) {
    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = VocabularyColors.primaryText, fontSize = yypScaledText(22.sp), fontWeight = FontWeight.SemiBold)
        Text(label, color = VocabularyColors.secondaryText, fontSize = yypScaledText(13.sp))
    }
}

/**
 * The whole card is clickable, and the number on the right is the category's wordCount.
 */
@Composable
private fun VocabularyDashboardCategoryRow(category: VocabularyCategory, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
    ) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(category.displayName, modifier = Modifier.weight(1f), color = VocabularyColors.primaryText, fontSize = yypScaledText(17.sp))
            Text(category.wordCount.toString(), color = VocabularyColors.secondaryText, fontSize = yypScaledText(15.sp))
        }
    }
}
