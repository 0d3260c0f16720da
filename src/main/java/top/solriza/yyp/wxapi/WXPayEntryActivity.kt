package top.solriza.yyp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import top.solriza.yyp.core.payment.WechatPaymentManager

/**
 * WeChat Pay opens this activity, found by its name under the app's package, to hand back the
 * payment result (PayResp). It passes each intent to WechatPaymentManager, which resumes the
 * waiting payment, and closes at once.
 */
class WXPayEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPaymentManager.handleIntent(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WechatPaymentManager.handleIntent(this, intent)
        finish()
    }
}
