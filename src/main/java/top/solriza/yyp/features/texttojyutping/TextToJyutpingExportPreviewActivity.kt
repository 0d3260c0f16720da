/*
 * Shows a Compose screen that previews an exported text-to-Jyutping file. createIntent stores the
 * title, URL, format and filename as extras under fixed keys. onCreate reads them back through
 * TextToJyutpingExportPreviewArgs.fromIntent, so the key strings in both files must stay
 * identical. The saved appearance is applied before content is set, and the screen's back action
 * finishes the activity.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import top.solriza.yyp.core.ui.AppAppearanceStore
import top.solriza.yyp.core.ui.applyAppAppearanceNightMode
import top.solriza.yyp.core.ui.enableYypEdgeToEdge
import top.solriza.yyp.ui.SolriZaTheme

class TextToJyutpingExportPreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appearanceStore = AppAppearanceStore(this)
        // The saved mode is loaded once and reused below, so the night-mode setting and the
        // Compose dark flag come from the same value.
        val appearanceMode = appearanceStore.load()
        applyAppAppearanceNightMode(appearanceMode)
        enableYypEdgeToEdge()

        val args = TextToJyutpingExportPreviewArgs.fromIntent(intent)
        setContent {
            // The current system dark setting is passed in so the stored mode can decide whether
            // to follow it.
            SolriZaTheme(
                darkTheme = appearanceMode.shouldUseDark(isSystemInDarkTheme()),
            ) {
                TextToJyutpingExportPreviewScreen(
                    args = args,
                    onBack = ::finish,
                )
            }
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            title: String,
            url: String,
            format: String,
            filename: String,
        ): Intent {
            return Intent(context, TextToJyutpingExportPreviewActivity::class.java)
                .putExtra("top.solriza.yyp.texttojyutping.export.TITLE", title)
                .putExtra("top.solriza.yyp.texttojyutping.export.URL", url)
                .putExtra("top.solriza.yyp.texttojyutping.export.FORMAT", format)
                .putExtra("top.solriza.yyp.texttojyutping.export.FILENAME", filename)
        }
    }
}
