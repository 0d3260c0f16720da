package top.solriza.yyp.testing

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import top.solriza.yyp.core.media.AppMediaSessionService

/**
 * Lets the app's MediaController connect under Robolectric: Robolectric binds no service by itself,
 * so this creates the real AppMediaSessionService and hands its binder to bindService. Use it as a
 * @Rule in tests of screens that play through AppMediaPlaybackClient.
 */
class MediaSessionServiceRule : ExternalResource() {
    private var service: ServiceController<AppMediaSessionService>? = null

    override fun before() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        val controller = Robolectric.buildService(AppMediaSessionService::class.java).create()
        service = controller
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, AppMediaSessionService::class.java),
            controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
    }

    override fun after() {
        service?.destroy()
    }
}
