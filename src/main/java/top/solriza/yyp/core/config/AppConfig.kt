/*
 * Holds the app's build settings: feature flags, login client identifiers, legal page URLs and
 * server addresses. It also builds audio file URLs on the static file server. The API base URL
 * comes from ApiEnvironmentConfig and the static base URL from a system property or its default,
 * and both are read again on each access. Each login availability check combines an enable flag,
 * where one exists, with non-blank identifiers. Every audio helper passes its path segments to one
 * private builder, which trims and percent-encodes them.
 */
package top.solriza.yyp.core.config

import java.net.URLEncoder

object AppConfig {
    val distributionChannel = "domestic"
    val enableWechatLogin = true
    val enableHuaweiWebLogin = true
    val enableDevLogin = false
    val enableGoogleLogin = false
    val enableHuaweiSdkLogin = false
    /**
     * This is resolved on every read, so a changed yyp.apiBaseUrl property takes effect on the
     * next use.
     */
    val apiBaseUrl: String
        get() = ApiEnvironmentConfig.currentBaseUrl()
    val clientVersion = "2.7.0"
    /** The system property yyp.staticBaseUrl, when set, points static files at another server (stubs/). */
    val cloudStorageBaseUrl: String
        get() = System.getProperty("yyp.staticBaseUrl")?.trim()?.takeIf { it.isNotEmpty() }
            ?: "https://static.lingo-app.example/files"
    const val wechatAppId = "YOUR_WECHAT_APP_ID"
    const val miniProgramAppId = "YOUR_MINI_PROGRAM_APP_ID"
    const val miniProgramUserName = "YOUR_MINI_PROGRAM_USER_NAME"
    const val miniProgramNativeLoginPath = "pages/app/native-login/index"
    val appleWebClientId = "YOUR_APPLE_WEB_CLIENT_ID"
    val appleWebRedirectUri = "https://api.lingo-app.example/api/apple-web-login/callback"
    val googleWebClientId = "YOUR_GOOGLE_WEB_CLIENT_ID"
    val huaweiWebClientId = "YOUR_HUAWEI_WEB_CLIENT_ID"
    val huaweiWebRedirectUri = "https://api.lingo-app.example/huawei-loading.html"
    const val huaweiOAuthAuthorizeUrl = "https://oauth-login.cloud.huawei.com/oauth2/v3/authorize"
    val devLoginSecret = ""
    val devLoginOpenId = ""
    const val privacyPolicyUrl = "https://static.lingo-app.example/html/appWeb/app/privacy_policy.html"
    const val userAgreementUrl = "https://static.lingo-app.example/html/appWeb/app/user_agreement.html"
    const val memberAgreementUrl = "https://static.lingo-app.example/html/mpWeb/app/member-agreement.html"
    const val contactUrl = "https://static.lingo-app.example/html/appWeb/app/contact.html"
    const val accountDeletionUrl = "https://api.lingo-app.example/account-deletion/"

    /**
     * This stays false as long as ApiEnvironmentConfig.isEnabled returns false.
     */
    val canUseDebugApiEnvironment: Boolean
        get() = ApiEnvironmentConfig.isEnabled()

    val canUseAppleLogin: Boolean
        get() {
            // Unlike the Google and Huawei web checks, no enable flag is consulted. Only a
            // non-blank client id and redirect URI are required.
            return appleWebClientId.trim().isNotEmpty() && appleWebRedirectUri.trim().isNotEmpty()
        }

    val canUseGoogleLogin: Boolean
        get() {
            // With enableGoogleLogin false, this is false whatever the client id holds.
            return enableGoogleLogin && googleWebClientId.trim().isNotEmpty()
        }

    val canUseHuaweiWebLogin: Boolean
        get() {
            return enableHuaweiWebLogin && huaweiWebClientId.trim().isNotEmpty() && huaweiWebRedirectUri.trim().isNotEmpty()
        }

    /**
     * Example: wordAudioUrl(" nei5 ") yields base/audios/neoi/nei5.mp3.
     */
    fun wordAudioUrl(pinyin: String, voiceFolder: String = "neoi"): String {
        return cloudAudioUrl("audios", voiceFolder.trim(), "${pinyin.trim()}.mp3")
    }

    fun cantoneseAsiaAudioUrl(audioDirectory: String, roman: String): String {
        return cloudAudioUrl(
            "audios",
            "cantonese-asia",
            audioDirectory.trim(),
            "${roman.trim()}.mp3"
        )
    }

    fun beginnerAudioUrl(speedDirectory: String, cantonese: String): String {
        return cloudAudioUrl(
            "audios",
            "learning",
            "beginner",
            speedDirectory.trim(),
            "${cantonese.trim()}.mp3"
        )
    }

    fun ziCourseCharacterAudioUrl(pinyin: String): String {
        return cloudAudioUrl("audios", "jyutnet", "${pinyin.trim()}.mp3")
    }

    fun ziCourseInitialAudioUrl(initial: String): String {
        return cloudAudioUrl("audios", "cuhk", "initials", "${initial.trim()}.mp3")
    }

    fun ziCourseFinalAudioUrl(finalPart: String): String {
        return cloudAudioUrl("audios", "cuhk", "finals", "${finalPart.trim()}.mp3")
    }

    fun ziCourseAllTonesAudioUrl(pinyin: String): String {
        // Tone digits are stripped so all tones share one file. For example, "si1" becomes "si",
        // giving base/audios/azure/all-tones/zh-HK-HiuGaaiNeural/si.mp3.
        val normalizedPinyin = pinyin.trim().replace(Regex("\\d"), "")
        return cloudAudioUrl(
            "audios",
            "azure",
            "all-tones",
            "zh-HK-HiuGaaiNeural",
            "$normalizedPinyin.mp3"
        )
    }

    private fun cloudAudioUrl(vararg pathSegments: String): String {
        // URLEncoder encodes spaces as '+', which path segments need as %20
        val encodedPath = pathSegments.joinToString("/") {
            URLEncoder.encode(it.trim(), Charsets.UTF_8.name()).replace("+", "%20")
        }
        // trimEnd prevents a double slash when the base ends in '/'. For example, base "x/files/"
        // with segments audios and "a b.mp3" gives x/files/audios/a%20b.mp3.
        return cloudStorageBaseUrl.trimEnd('/') + "/" + encodedPath
    }
}
