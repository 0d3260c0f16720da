package top.solriza.yyp.features.checkin.widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import top.solriza.yyp.MainActivity
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object CheckinWidgetRemoteViewsFactory {
    private const val PlaybackUrl = "yyp://checkin?action=play"
    private const val CheckinUrl = "yyp://checkin"

    fun create(
        context: Context,
        snapshot: CheckinWidgetSnapshot,
        family: CheckinWidgetFamily
    ): RemoteViews = when (family) {
        CheckinWidgetFamily.Small -> smallViews(context, snapshot)
        CheckinWidgetFamily.Medium -> mediumViews(context, snapshot)
    }

    private fun smallViews(context: Context, snapshot: CheckinWidgetSnapshot): RemoteViews =
        RemoteViews(context.packageName, R.layout.widget_checkin_small).apply {
            setTextViewText(R.id.widget_small_title, AppStrings.get(R.string.checkin_widget_name))
            setTextViewText(R.id.widget_action_checkin, AppStrings.get(R.string.locale_widget_checkin))
            setTextViewText(R.id.widget_small_date, snapshot.displayMonthDay)
            // Request codes 1, 2 and 3 differ for each layout and action, so each PendingIntent is
            // registered on its own entry.
            val checkinIntent = openDeepLinkIntent(context, CheckinUrl, 1)
            // The root and the button share one intent, so tapping anywhere on the widget opens
            // check-in.
            setOnClickPendingIntent(R.id.widget_root, checkinIntent)
            setOnClickPendingIntent(R.id.widget_action_checkin, checkinIntent)
        }

    private fun mediumViews(context: Context, snapshot: CheckinWidgetSnapshot): RemoteViews =
        RemoteViews(context.packageName, R.layout.widget_checkin_medium).apply {
            setTextViewText(
                R.id.widget_medium_title,
                AppStrings.get(
                    R.string.locale_widget_heading,
                    snapshot.displayTitle,
                    snapshot.displayMonthDay
                )
            )
            setTextViewText(R.id.widget_action_play, AppStrings.get(R.string.locale_widget_play))
            setTextViewText(R.id.widget_action_checkin_medium, AppStrings.get(R.string.locale_widget_checkin))
            setContentDescription(R.id.widget_checkin_icon, AppStrings.get(R.string.checkin_widget_icon_description))
            setTextViewText(R.id.widget_primary_text, snapshot.displayPrimaryText)
            // Called on the same RemoteViews being built, so its visibility changes go out with
            // this update.
            bindVocabularyOrSecondary(this, snapshot)

            val checkinIntent = openDeepLinkIntent(context, CheckinUrl, 2)
            val playIntent = openDeepLinkIntent(context, PlaybackUrl, 3)
            setOnClickPendingIntent(R.id.widget_root, checkinIntent)
            setOnClickPendingIntent(R.id.widget_action_checkin_medium, checkinIntent)
            setOnClickPendingIntent(R.id.widget_action_play, playIntent)
        }

    private fun bindVocabularyOrSecondary(views: RemoteViews, snapshot: CheckinWidgetSnapshot) {
        // There are only four slots. Words past the fourth are not shown.
        val rowIds = listOf(R.id.widget_vocab_1, R.id.widget_vocab_2, R.id.widget_vocab_3, R.id.widget_vocab_4)
        val words = snapshot.displayVocabularyNames
        if (words.isNotEmpty()) {
            views.setViewVisibility(R.id.widget_vocab_row, View.VISIBLE)
            views.setViewVisibility(R.id.widget_secondary_text, View.GONE)
            // Every slot is set explicitly. With two words, slots 1 and 2 show them and slots 3
            // and 4 are GONE, so no slot keeps an earlier word.
            rowIds.forEachIndexed { index, id ->
                val word = words.getOrNull(index)
                views.setViewVisibility(id, if (word == null) View.GONE else View.VISIBLE)
                if (word != null) views.setTextViewText(id, word)
            }
        } else {
            views.setViewVisibility(R.id.widget_vocab_row, View.GONE)
            // A blank secondary text hides its view instead of leaving an empty line.
            views.setViewVisibility(
                R.id.widget_secondary_text,
                if (snapshot.displaySecondaryText.isBlank()) View.GONE else View.VISIBLE
            )
            views.setTextViewText(R.id.widget_secondary_text, snapshot.displaySecondaryText)
        }
    }

    private fun openDeepLinkIntent(context: Context, url: String, requestCode: Int): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
            // NEW_TASK is needed to start an activity from outside one. CLEAR_TOP brings back an
            // existing MainActivity and removes the activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
