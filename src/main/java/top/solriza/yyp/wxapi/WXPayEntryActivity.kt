package top.solriza.yyp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import top.solriza.yyp.core.payment.WechatPaymentManager

/**
 * WeChat returns a payment's outcome to this activity (the SDK requires this name and package).
 * It hands the reply to WechatPaymentManager, which resumes the waiting payment, and closes.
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
