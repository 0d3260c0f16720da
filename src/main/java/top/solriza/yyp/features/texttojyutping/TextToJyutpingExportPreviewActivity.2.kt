/*
 * Opens a preview screen for an exported text-to-Jyutping result and draws it with Compose. Two
 * public entry points turn a record or a payload into title, URL, format and filename, then start
 * the preview activity through its intent factory. The screen picks one of four views: a message,
 * an unsupported-platform message, a PDF viewer or an image. The PDF path first turns the URL into
 * a local File through a Loading, Failed or Ready phase that a retry counter can restart. It then
 * hosts a PdfViewerFragment inside a FragmentContainerView that is removed when it leaves
 * composition.
 */
package top.solriza.yyp.features.texttojyutping

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.pdf.viewer.fragment.PdfViewerFragment
import coil.compose.AsyncImage
import java.io.File
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

private const val EXTRA_TITLE = "top.solriza.yyp.texttojyutping.export.TITLE"
private const val EXTRA_URL = "top.solriza.yyp.texttojyutping.export.URL"
private const val EXTRA_FORMAT = "top.solriza.yyp.texttojyutping.export.FORMAT"
private const val EXTRA_FILENAME = "top.solriza.yyp.texttojyutping.export.FILENAME"

/**
 * Passes the record's display title, URL, format and display filename through unchanged.
 */
fun openTextToJyutpingExportPreview(context: Context, record: TextToJyutpingExportRecord) {
    openTextToJyutpingExportPreview(
        context,
        record.displayTitle,
        record.url,
        record.format,
        record.displayFilename
    )
}

/**
 * The payload has no separate title or format, so its display filename is used as the title. The
 * format is the lowercased text after the last dot: "Chart.PDF" gives "pdf", and a name with no
 * dot, such as "chart", falls back to "png".
 */
fun openTextToJyutpingExportPreview(context: Context, payload: TextToJyutpingExportPayload) {
    openTextToJyutpingExportPreview(
        context,
        payload.displayFilename,
        payload.url,
        payload.displayFilename.substringAfterLast('.', "png").lowercase(Locale.ROOT),
        payload.displayFilename
    )
}

/**
 * Shared by both public overloads, so the intent is built and the task flag is decided in only one
 * place.
 */
private fun openTextToJyutpingExportPreview(
    context: Context,
    title: String,
    url: String,
    format: String,
    filename: String
) {
    val intent = TextToJyutpingExportPreviewActivity.createIntent(context, title, url, format, filename)
    // Starting from a non-activity context requires a new task.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

/**
 * The order of the branches matters. A blank URL is checked first, then PDFs on platforms below
 * API 28 (P), then other PDFs, and everything else is treated as an image.
 */
@Composable
internal fun TextToJyutpingExportPreviewScreen(
    args: TextToJyutpingExportPreviewArgs,
    onBack: () -> Unit
) {
    AppSystemBarsEffect(exportPreviewBackground, Color.Transparent)
    Scaffold(
        containerColor = exportPreviewBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(args.displayTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = exportPreviewBackground,
                    navigationIconContentColor = AppColors.brand,
                    titleContentColor = AppColors.primaryText
                )
            )
        }
    ) { innerPadding ->
        val normalizedUrl = args.normalizedUrl
        when {
            normalizedUrl.isBlank() -> {
                ExportPreviewMessage(
                    title = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_acc826ce),
                    message = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_30728a91),
                    modifier = Modifier.padding(innerPadding)
                )
            }

            // This must stay ahead of the plain isPdf branch, because that branch matches any PDF
            // and would try the viewer on older platforms.
            args.isPdf && Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> {
                ExportPreviewMessage(
                    title = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_7d08218e),
                    message = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_9d47c69f),
                    modifier = Modifier.padding(innerPadding)
                )
            }

            args.isPdf -> {
                PdfExportPreview(
                    args = args,
                    modifier = Modifier.padding(innerPadding)
                )
            }

            else -> {
                // Any non-PDF format, not just "png", ends up here and is handed to the image
                // loader as is.
                ImageExportPreview(
                    url = normalizedUrl,
                    title = args.displayTitle,
                    modifier = Modifier.padding(innerPadding)
                )
            }
        }
    }
}

/**
 * Shows the remote image scaled with Fit inside a padded box, so the whole export stays visible
 * without cropping.
 */
@Composable
private fun ImageExportPreview(
    url: String,
    title: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(exportPreviewBackground)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = url,
            contentDescription = title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
private fun PdfExportPreview(
    args: TextToJyutpingExportPreviewArgs,
    modifier: Modifier = Modifier
) {
    // The application context is passed to the file-preparing call instead of the composition's
    // activity context.
    val context = LocalContext.current.applicationContext
    // The retry counter is keyed on the URL, so a new URL resets it to 0.
    val retryKey = remember(args.normalizedUrl) { mutableIntStateOf(0) }
    // The phase is keyed on the URL and the retry count. Each retry or new URL therefore starts
    // from a fresh Loading state instead of showing the previous result.
    val phase = remember(args.normalizedUrl, retryKey.intValue) {
        mutableStateOf<ExportPreviewPhase>(ExportPreviewPhase.Loading)
    }

    // Compose cancels the running effect and starts a new one when the URL, filename or retry
    // count changes.
    LaunchedEffect(args.normalizedUrl, args.filename, retryKey.intValue) {
        // Setting Loading again makes the effect show the spinner even if the state object was
        // kept.
        phase.value = ExportPreviewPhase.Loading
        // Any exception from preparing the file becomes Failed. When the exception has no message,
        // the generic string also used for a blank URL is shown instead.
        phase.value = runCatching {
            ExportPreviewPhase.Ready(
                prepareTextToJyutpingExportFile(
                    context,
                    args.normalizedUrl,
                    args.filename
                )
            )
        }.getOrElse { throwable ->
            ExportPreviewPhase.Failed(
                throwable.message
                    ?: AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_30728a91)
            )
        }
    }

    // Reads the phase inside composition, so each assignment in the effect redraws this branch.
    when (val currentPhase = phase.value) {
        ExportPreviewPhase.Loading -> {
            ExportPreviewLoading(modifier = modifier)
        }

        is ExportPreviewPhase.Failed -> {
            ExportPreviewMessage(
                title = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_c1885177),
                message = currentPhase.message,
                modifier = modifier,
                onRetry = { retryKey.intValue += 1 }
            )
        }

        is ExportPreviewPhase.Ready -> {
            PdfViewerHost(
                file = currentPhase.file,
                modifier = modifier
            )
        }
    }
}

/**
 * The viewer is a fragment, so it needs a FragmentActivity's fragment manager. Any other context
 * gets an error message instead.
 */
@Composable
private fun PdfViewerHost(
    file: File,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val activity = context as? FragmentActivity
    if (activity == null) {
        ExportPreviewMessage(
            title = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_c1885177),
            message = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_060adf46),
            modifier = modifier
        )
        return
    }

    // One generated view id is remembered per file path. Recompositions reuse the same container,
    // and a different file gets a new id.
    val fragmentContainerId = remember(file.absolutePath) { View.generateViewId() }
    // Cleanup is keyed on the container id, so it runs when this host leaves composition or the id
    // changes.
    DisposableEffect(fragmentContainerId) {
        onDispose {
            val fragment = activity.supportFragmentManager.findFragmentById(fragmentContainerId)
            // Removal is skipped when the fragment manager has already saved its state, and also
            // when no fragment was ever added.
            if (fragment != null && !activity.supportFragmentManager.isStateSaved) {
                activity.supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    // The factory only creates the empty container with the remembered id. The fragment is
    // attached in update.
    AndroidView(
        factory = { hostContext ->
            FragmentContainerView(hostContext).apply {
                id = fragmentContainerId
            }
        },
        modifier = modifier.fillMaxSize(),
        update = { container ->
            val fragmentManager = activity.supportFragmentManager
            val existing = fragmentManager.findFragmentById(container.id)
            if (existing == null) {
                // The fragment is added only when the container is empty, so recompositions do not
                // recreate the viewer or reload the document.
                val pdfFragment = PdfViewerFragment()
                // commitNow runs the transaction synchronously, so the fragment is already added
                // when its document URI is set on the next line.
                fragmentManager.beginTransaction()
                    .replace(container.id, pdfFragment)
                    .commitNowAllowingStateLoss()
                pdfFragment.documentUri = Uri.fromFile(file)
            }
        }
    )
}

/**
 * A centred spinner with a caption, shown while the PDF file is being prepared.
 */
@Composable
private fun ExportPreviewLoading(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(exportPreviewBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Text(
                text = AppStrings.get(R.string.learning_text_to_jyutping_export_preview_activity_1855565f),
                color = AppColors.primaryText
            )
        }
    }
}

/**
 * A centred card with a title and a message. The retry button appears only when a callback is
 * passed, and in this code only the Failed PDF phase passes one.
 */
@Composable
private fun ExportPreviewMessage(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(exportPreviewBackground)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            color = AppColors.surface,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = message,
                    color = AppColors.secondaryText,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                if (onRetry != null) {
                    Button(onClick = onRetry) {
                        Text(AppStrings.get(R.string.learning_paged_list_note_c4b85dd0))
                    }
                }
            }
        }
    }
}

/**
 * The three states of the PDF preparation. Ready carries the local file to show, and Failed
 * carries the text to display.
 */
private sealed interface ExportPreviewPhase {
    data object Loading : ExportPreviewPhase
    data class Ready(val file: File) : ExportPreviewPhase
    data class Failed(val message: String) : ExportPreviewPhase
}

/**
 * A composable getter, so each read returns the app's current grouped background color instead of
 * a value fixed at load time.
 */
private val exportPreviewBackground: Color
    @Composable get() = AppColors.groupedBackground
