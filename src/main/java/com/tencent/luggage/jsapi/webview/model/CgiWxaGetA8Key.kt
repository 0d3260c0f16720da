/*
 * Declares an open TdiCgi request typed by WxaDefGetA8KeyReq and rBATS, whose companion holds
 * integer codes for reasons, scenes and an error. Both the command id and the URL path are taken
 * from IlinkGetA8KeyUrlType.MAIN.
 */
package com.tencent.luggage.jsapi.webview.model

import UM8CF.z3R_J.y0.rBATS
import com.tencent.luggage.login.TdiCgi

open class CgiWxaGetA8Key: TdiCgi<WxaDefGetA8KeyReq, rBATS>() {
    companion object {
    /**
     * 行为场景：0: 第一次获取
1: MM_GETA8KEY_REASON_GET_PERMISSION
2: 微信重定向
5: IframeWidget 拦截
6: PushState
7: 其他JSApi操作
8: 强制触发a8key授权
9: 在oauth之后
10: 首次异步获取
     */
        const val MM_GETA8KEY_REASON_FIRST = 0
        const val MM_GETA8KEY_REASON_GET_PERMISSION = 1
        /**
         * Not in the reason table above, and values 3 and 4 have no constant here.
         */
        const val MM_GETA8KEY_REASON_UNKNOWN = -1
        const val MM_GETA8KEY_REASON_WECHAT_REDIRECT = 2
        const val MM_GETA8KEY_REASON_IFRAME_INTERCEPT = 5
        const val MM_GETA8KEY_REASON_PUSH_STATE = 6
        const val MM_GETA8KEY_REASON_JSAPI = 7
        const val MM_GETA8KEY_REASON_FORCE_SYNC_CALL = 8
        const val MM_GETA8KEY_REASON_AFTER_OAUTH = 9
        const val MM_GETA8KEY_REASON_FIRST_ASYNC = 10


        const val MMGETA8KEY_OPENAPI = 1
        const val MMGETA8KEY_REDIRECT = 2
        const val MMGETA8KEY_QZONE = 3
        const val MMGETA8KEY_SCENE_QRCODE = 4


        const val MMSCAN_QRCODE_APP_PROFILE = 26

        const val MMGETA8KEY_SCENE_WXAPP = 49
        const val MMGETA8KEY_SCENE_WXAPP_DEBUG = 55

        const val MM_ERR_FORCE_REDIRECT = -2005

        /**
         * The trailing slash lets getUrl append the type name with no separator of its own.
         */
        const val CGI_BASE_URL = "/ilink/ilinkapp/mm/"
    }

    /**
     * Uses the same MAIN entry as getUrl, so editing only one would pair an id with another type's
     * path.
     */
    override fun getCmdId(): Int {
        return IlinkGetA8KeyUrlType.MAIN.getCmdId()
    }

    override fun getUrl(): String {
        return "${CGI_BASE_URL}${IlinkGetA8KeyUrlType.MAIN.getTypeName()}"
    }
}
