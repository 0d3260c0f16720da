package top.solriza.yyp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import top.solriza.yyp.core.auth.WechatAuthManager

/**
 * WeChat opens this activity, found by its name under the app's package, to hand back the replies
 * to login (SendAuth) and to mini-program launches. It passes each intent to WechatAuthManager,
 * which resumes the waiting request, and closes at once.
 */
class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatAuthManager.handleIntent(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WechatAuthManager.handleIntent(this, intent)
        finish()
    }
}
