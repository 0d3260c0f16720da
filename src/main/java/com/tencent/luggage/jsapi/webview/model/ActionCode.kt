package com.tencent.luggage.jsapi.webview.model

/**
 * Codes run from 1 to 5; zero is not a code.
 */
enum class ActionCode(val value: Int) {
    OPEN_URL(1), // 打开URL
    DIALOG_OPEN(2),// 弹出对话框并打开 url
    WEB_OPEN(3), // webview 打开 url
    FAIL_OPEN(4),// 失败了，仍然open url
    DIALOG_FAIL_OPEN(5),// 对话框弹出失败，但仍然open url
}
