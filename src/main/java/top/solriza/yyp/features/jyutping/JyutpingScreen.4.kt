/*
 * Builds the Jyutping lookup screen: a search panel above a results area, both stacked in one
 * vertically scrolling column and capped to the same width. All lookup state lives in remembered
 * variables inside JyutpingScreen and is passed down as plain values. The panel and content send
 * edits, searches and history clearing back up as callbacks. A query handed in from outside
 * arrives through the initialQuery and initialQueryToken parameters and is replayed by a launched
 * effect. SearchPanel wraps the query field in a PanelSurface, and searchPanelContent supplies the
 * field together with its clear and search buttons.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypUiMetrics

@Composable
fun JyutpingScreen(
    service: JyutpingService,
    historyStore: JyutpingHistoryStore,
    onGuestBlocked: () -> Unit = {},
    initialQuery: String? = null,
    initialQueryToken: Int = 0,
    screenSessionId: Int = 0,
) {
    val scope = rememberCoroutineScope()
    val session = rememberAuthSession()
    val context = LocalContext.current
    // Casts the application context and its container to concrete types, so the cast throws
    // ClassCastException if either is some other type; the preferences value is read again on each
    // recomposition.
    val settings = ((context.applicationContext as YypRootApplication).container as AppContainer).preferences.value
    val player = rememberRemoteSpeechAudioPlayer()
    var query by remember { mutableStateOf("") }
    var hasResult by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var pending by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var groups by remember { mutableStateOf<List<JyutpingCharacterGroup>>(emptyList()) }
    // remember calls loadRecent only on first composition, so the history list is held here
    // afterwards; onClearAll below clears the store and this list together so they stay in step.
    var romanizations by remember { mutableStateOf(historyStore.loadRecent()) }
    val scheme = settings.rubyPinyinScheme
    val style = settings.rubyTokenDisplayStyle
    val metrics = LocalYypUiMetrics.current
    val colors = jyutpingLookupColors()

    // The effect restarts whenever the token, the text or the session id changes, so sending the
    // same text with a new token runs the search again. A token of 0, the default, or blank text
    // means no incoming query and nothing happens.
    LaunchedEffect(initialQueryToken, initialQuery, screenSessionId) {
        val incoming = initialQuery.orEmpty()
        if (initialQueryToken > 0 && incoming.isNotBlank()) {
            val parsed = parseJyutpingSearchQueries(incoming)
            query = limitJyutpingInput(parsed.joinToString(" "))
            // The check is repeated after parsing and limiting so that a search only starts when
            // text remains.
            if (query.isNotBlank()) {
                submitSearch(overrideInput = query)
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            propagateMinConstraints = true,
        ) {
            // Width breakpoint at 900dp: a 1000dp window uses 28dp side padding and a 1040dp
            // content cap, while a 400dp window uses the metrics padding and a 760dp cap.
            val wide = maxWidth >= 900.dp
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = if (wide) 28.dp else metrics.pageHorizontalPadding,
                        vertical = metrics.scaled(12.dp),
                    ),
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(14.dp)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The panel and the content share one cap so their edges line up.
                val max = if (wide) 1040.dp else 760.dp
                SearchPanel(
                    query = query,
                    isLoading = isLoading,
                    colors = colors,
                    onQueryChange = {
                        query = limitJyutpingInput(it)
                        if (pending.isNotBlank() && !isLoading) pending = ""
                    },
                    onSubmit = {
                        submitSearch()
                    },
                    modifier = Modifier.widthIn(max = max),
                )
                // onSearch passes the chosen text as overrideInput rather than through the query
                // field, so the content area can start a lookup directly.
                JyutpingContent(
                    colors = colors,
                    modifier = Modifier.widthIn(max = max),
                    isLoading = isLoading,
                    hasResult = hasResult,
                    pending = pending,
                    groups = groups,
                    romanizations = romanizations,
                    message = message,
                    wide = wide,
                    scheme = scheme,
                    style = style,
                    onSearch = {
                        submitSearch(overrideInput = it)
                    },
                    onClearAll = {
                        historyStore.clear()
                        romanizations = emptyList()
                    },
                    playback = ::playPronunciation,
                )
                // Bottom gap so the last content is not flush with the scroll end.
                Spacer(Modifier.height(metrics.scaled(12.dp)))
            }
        }
    }
}

/**
 * Reads the scaled UI metrics once and hands them, with every callback, to searchPanelContent
 * inside the panel surface.
 */
@Composable
private fun SearchPanel(
    query: String,
    isLoading: Boolean,
    colors: JyutpingLookupColors,
    onQueryChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val metrics = LocalYypUiMetrics.current
    PanelSurface(modifier, colors) {
        searchPanelContent(metrics, colors, isLoading, onSubmit, query, onQueryChange)
    }
}

/** Query field with clear and search actions, shown inside the search panel. */
@Composable
private fun searchPanelContent(
    metrics: YypUiMetrics,
    colors: JyutpingLookupColors,
    isLoading: Boolean,
    onSubmit: () -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
) {
    Column(
        Modifier.padding(metrics.scaled(10.dp)),
        verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
    ) {
        // Collects the height, padding and font size that jyutpingQueryFieldModifier uses, all
        // scaled through metrics so they follow the user's UI scale.
        val queryStyle = JyutpingQueryFieldStyle(
            colors = colors,
            height = metrics.scaled(48.dp),
            horizontalPadding = metrics.scaled(14.dp),
            fontSize = metrics.textSize(15f),
        )
        // The field is disabled while loading, so the query cannot change during a search, and the
        // keyboard's Search action calls onSubmit.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            singleLine = true,
            enabled = !isLoading,
            placeholder = {
                Text(
                    JyutpingI18n.get("placeholder"),
                    color = colors.muted,
                    fontSize = metrics.textSize(14f),
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
            trailingIcon = {
                Row(
                    Modifier.padding(horizontal = metrics.scaled(4.dp)),
                    horizontalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp)),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Clearing goes through onQueryChange with an empty string, which also
                    // triggers the pending-clearing rule in the caller. The button is disabled
                    // when the query is blank.
                    IconButton(onClick = { onQueryChange("") }, enabled = query.isNotBlank()) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = null,
                            tint = if (query.isNotBlank()) colors.muted else colors.muted,
                        )
                    }
                    // Search is allowed only with non-blank text and no load running, which blocks
                    // repeated taps while a lookup is in progress.
                    IconButton(
                        onClick = onSubmit,
                        enabled = query.isNotBlank() && !isLoading,
                    ) {
                        Icon(Icons.Default.Search, contentDescription = null, tint = colors.action)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = metrics.scaled(48.dp))
                .jyutpingQueryFieldModifier(queryStyle),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                cursorColor = colors.accent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                focusedTextColor = colors.heading,
                unfocusedTextColor = colors.heading,
                disabledTextColor = colors.heading,
            ),
            shape = RoundedCornerShape(metrics.scaled(12.dp)),
        )
    }
}
