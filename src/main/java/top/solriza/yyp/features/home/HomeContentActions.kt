package top.solriza.yyp.features.home

/** Callbacks for the user actions available on the Home screen. */
data class HomeContentActions(
    val onOpenProfile: () -> Unit,
    val onOpenLogin: () -> Unit,
    val onRetryConfiguration: () -> Unit,
    val onOpenNotice: (HomeNotice) -> Unit,
    val onCloseNotice: (HomeNotice) -> Unit,
    val onToggleCheckinPlayback: () -> Unit,
    val onQuickFormModeChanged: (HomeQuickFormMode) -> Unit,
    val onQuickTranslateTextChanged: (String) -> Unit,
    val onQuickDictionaryTextChanged: (String) -> Unit,
    val onSubmitQuickForm: () -> Unit,
    val onOpenEntry: (HomeEntry) -> Unit,
)
