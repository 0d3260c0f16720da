package top.solriza.yyp

import android.app.Application
import top.solriza.yyp.core.config.ApiEnvironmentConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.settings.ContentScriptSettings
import top.solriza.yyp.features.checkin.CheckinDebugOptions

/**
 * The app's Application: readies what every screen, the widget and the media service read before
 * any of them runs. AppStrings also starts the in-app language (AppLocaleManager).
 */
class YypRootApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppStrings.initialize(this)
        ContentScriptSettings.initialize(this)
        ApiEnvironmentConfig.initialize(this)
        CheckinDebugOptions.initialize(this)
    }
}
