/*
 * Turns deep links and in-app paths into AppRoute values, and builds AppRoute values whose query
 * strings carry screen parameters. Fixed routes for the main screens are created once as
 * properties; builder functions and resolve create new ones that carry parameters. Every lookup
 * first calls normalize to reduce a URL or custom-scheme link to "/path?query". resolve then
 * matches the part before "?" and reads each parameter back with queryValue, which decodes what
 * productPath encoded. resolveNavigationTarget pairs a resolved route with a navigation root, and
 * resolveOrPlaceholder always returns a route, building a generic one when resolve finds no match.
 */
package top.solriza.yyp.core.routing

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import top.solriza.yyp.R

/**
 * resolve hands back these same instances for parameterless paths such as "/listening" or
 * "/login", while parameterised paths get a newly built AppRoute on each call.
 */
object AppRoutes {
    val checkin = AppRoute("/checkin", R.string.shell_c75c75c8bc32, RouteGroup.Checkin)
    val vocabulary =
        AppRoute("/vocabulary-notebook", R.string.shell_6cccec502aa7, RouteGroup.Tool, true)
    val dictionary = AppRoute("/jyutping", R.string.shell_99f53253fc79, RouteGroup.Tool)
    val translate = AppRoute("/translate", R.string.shell_035e6ff99edd, RouteGroup.Tool)
    val textToJyutping = AppRoute("/text-to-jyutping", R.string.shell_342314347135, RouteGroup.Tool)
    val listening = AppRoute("/listening", R.string.shell_f1d29bbba468, RouteGroup.Tool, true)
    val beginner = AppRoute("/learn/beginner", R.string.shell_257afc7e5ffd, RouteGroup.Learning)
    val jyutpingBasics =
        AppRoute("/learn/jyutping", R.string.shell_362f45314984, RouteGroup.Learning)
    val crat = AppRoute("/crat/home", R.string.shell_4c7720322949, RouteGroup.Practice)
    val songs = AppRoute("/song/search", R.string.shell_90397407d252, RouteGroup.Practice)
    /**
     * The path is built with productPath, so it becomes
     * "/audio/list?title=…&emptyText=…&category=daily_voice" with the Chinese text
     * percent-encoded. Resolving that path later goes through audioListRoute, which returns a
     * route titled by the decoded string rather than by this resource id.
     */
    val dailyAudio: AppRoute = run {
        val title = "每日粤听"
        AppRoute(
            "/audio/list".productPath("title" to title, "emptyText" to "暂时没有音频内容", "category" to "daily_voice"),
            R.string.shell_00f100232fd7,
            RouteGroup.Media
        )
    }
    val reader: AppRoute = run {
        val title = "粤文读本"
        AppRoute(
            "/audio/list".productPath("title" to title, "emptyText" to "暂时没有音频内容", "category" to "cantonese-books"),
            R.string.shell_f4f66aa1f8e3,
            RouteGroup.Media
        )
    }
    val poetry: AppRoute = run {
        val title = "古诗词"
        AppRoute(
            "/audio/list".productPath("title" to title, "emptyText" to "暂时没有音频内容", "category" to "poetry"),
            R.string.shell_51e3fdd4c2e2,
            RouteGroup.Media
        )
    }
    val video = AppRoute("/video/list", R.string.shell_2b2cf47a4513, RouteGroup.Media)
    val profile = AppRoute("/profile", R.string.shell_a82c993d7388, RouteGroup.Profile)
    val profileLanguageSettings =
        AppRoute("/profile/language-settings", R.string.shell_4747a8255fbd, RouteGroup.Profile)
    val login = AppRoute("/login", R.string.shell_21f1e88275aa, RouteGroup.Profile)

    /**
     * These lists keep the order in which their routes are written here.
     */
    val commonTools = listOf(vocabulary, dictionary, translate, textToJyutping, listening)
    val learningBasics = listOf(beginner, jyutpingBasics)
    val practice = listOf(crat, songs)
    val media = listOf(dailyAudio, reader, poetry, video)

    /**
     * The keyword is trimmed and cut to its first 10 characters, so "  abcdefghijklm " is sent as
     * "abcdefghij". productPath drops any blank category or keyword, so only non-blank values
     * reach the query string.
     */
    fun vocabularyListRoute(category: String, name: String, keyword: String = ""): AppRoute =
        protectedRoute(
            "/vocabulary-notebook/list",
            R.string.shell_d59b12b210f0,
            RouteGroup.Profile,
            "category" to category,
            "name" to name,
            "keyword" to keyword.trim().take(10)
        )
    /**
     * Empty default category values are left out of the query, so a call with only a word and
     * pinyin yields "/vocabulary-notebook/add?word=…&pinyin=…".
     */
    fun vocabularyAddRoute(
        word: String,
        pinyin: String,
        defaultCategory: String = "",
        defaultCategoryName: String = ""
    ): AppRoute = protectedRoute(
        "/vocabulary-notebook/add",
        R.string.shell_ab38fd5c74e1,
        RouteGroup.Profile,
        "word" to word,
        "pinyin" to pinyin,
        "defaultCategory" to defaultCategory,
        "defaultCategoryName" to defaultCategoryName
    )
    /**
     * Both values are marked as needing login through protectedRoute. resolve feeds this builder
     * from either "uuid" or, when that is missing, "id".
     */
    fun vocabularyDetailRoute(uuid: String, name: String): AppRoute = protectedRoute(
        "/vocabulary/detail",
        R.string.shell_65bfc7b4fac0,
        RouteGroup.Profile,
        "uuid" to uuid,
        "name" to name
    )
    /**
     * Built with route, not protectedRoute, so requiresLogin is not forced to true here. A blank
     * accessToken is left out of the query.
     */
    fun audioShadowingRoute(uuid: String, accessToken: String = ""): AppRoute = route(
        "/audio/shadowing",
        R.string.shell_eb1ccd80b6b6,
        RouteGroup.Media,
        "uuid" to uuid,
        "accessToken" to accessToken
    )

    // Turns app links and full URLs into an in-app path, dropping the fragment and the "/app" prefix.
    fun normalize(rawPath: String): String {
        // Surrounding whitespace is removed first. An empty result returns "", which resolve,
        // resolveNavigationTarget and queryValue all treat as "no route" or "no query".
        var path = rawPath.trim()
        if (path.isEmpty()) return ""

        if (path.startsWith("yyp://")) {
            path = "/" + path.removePrefix("yyp://").trimStart('/')
        } else if (path.contains("://")) {
            // For any other scheme, the scheme and host are dropped and only what follows the host
            // is kept. Both searches start after "://", so slashes in the scheme separator are
            // ignored.
            val afterScheme = path.indexOf("://") + 3
            val firstSlash = path.indexOf('/', afterScheme)
            val firstQuery = path.indexOf('?', afterScheme)
            path = when {
                firstSlash >= 0 && (firstQuery < 0 || firstSlash < firstQuery) -> path.substring(firstSlash)
                firstQuery >= 0 -> "/" + path.substring(firstQuery)
                else -> "/"
            }
        }
        // Relative input such as "checkin?action=play" gets a leading slash, so every path after
        // this line starts with "/".
        if (!path.startsWith("/")) path = "/$path"
        // Everything from the first "#" on is cut. So "/a?b=1#top" keeps its query, but in
        // "/a#x?b=1" the query is lost along with the fragment.
        path = path.substringBefore("#")
        // Only "/app" itself or a "/app/" prefix is stripped. "/app/login" becomes "/login", while
        // "/application" stays unchanged.
        if (path == "/app") return "/"
        if (path.startsWith("/app/")) return path.removePrefix("/app")
        return path
    }

    fun resolve(productPath: String): AppRoute? {
        // Parameters below are read from this normalized form, so the scheme, host and "/app"
        // prefix are already gone when queryValue parses them.
        val path = normalize(productPath)
        // Empty or blank input never resolves, whatever the branches below contain.
        if (path.isEmpty()) return null

        // Matching uses only the path before "?"; the query is read separately for each branch.
        // Several legacy paths share a branch and resolve to one canonical path, so "/order/list"
        // and "/profile/orders" both yield "/profile/orders". Missing parameters fall back per
        // branch: checkin detail uuid to "1", redeem-claim key to "default", crat page to 1, and
        // beginner index to 0. Parameters that end up blank are left out of the rebuilt path. Any
        // path not listed returns null.
        return when (path.substringBefore("?")) {
            "/translate" -> route(
                "/translate",
                R.string.shell_035e6ff99edd,
                RouteGroup.Tool,
                "text" to (queryValue("text", path) ?: "")
            )
            "/jyutping" -> route(
                "/jyutping",
                R.string.shell_99f53253fc79,
                RouteGroup.Tool,
                "text" to (queryValue("text", path) ?: "")
            )
            "/vocabulary-notebook" -> vocabulary
            "/checkin" -> {
                // Only the exact value "play" creates the extra query parameter. Any other action,
                // or none, returns the shared checkin route unchanged.
                if (queryValue("action", path) == "play") {
                    route("/checkin", R.string.shell_c75c75c8bc32, RouteGroup.Checkin, "action" to "play")
                } else {
                    checkin
                }
            }
            "/checkin/list" -> AppRoute("/checkin/list", R.string.shell_b05baf64e0ba, RouteGroup.Checkin)
            "/checkin/detail" -> route(
                "/checkin/detail",
                R.string.shell_c75c75c8bc32,
                RouteGroup.Checkin,
                "uuid" to (queryValue("uuid", path) ?: "1"),
                "accessToken" to (queryValue("accessToken", path) ?: "")
            )
            "/checkin/my" -> AppRoute("/checkin/my", R.string.shell_137d566298d5, RouteGroup.Checkin, true)
            "/login" -> login
            "/profile" -> profile
            "/profile/user-setting" -> AppRoute(
                "/profile/user-setting",
                R.string.shell_f787ab516dbb,
                RouteGroup.Profile,
                true
            )
            "/profile/pinyin-scheme" -> AppRoute(
                "/profile/pinyin-scheme",
                R.string.shell_079547cba27c,
                RouteGroup.Profile
            )
            "/profile/voice-scheme" -> AppRoute(
                "/profile/voice-scheme",
                R.string.shell_97c62a648cb0,
                RouteGroup.Profile
            )
            "/profile/like-messages" -> AppRoute(
                "/profile/like-messages",
                R.string.shell_db9b2eb622e6,
                RouteGroup.Profile,
                true
            )
            "/profile/notifications" -> AppRoute(
                "/profile/notifications",
                R.string.shell_b7575d6f5557,
                RouteGroup.Profile,
                true
            )
            "/profile/notifications/detail" -> protectedRoute(
                "/profile/notifications/detail",
                R.string.shell_779398d032ec,
                RouteGroup.Profile,
                "id" to (queryValue("id", path) ?: ""),
                "title" to (queryValue("title", path) ?: ""),
                "content" to (queryValue("content", path) ?: ""),
                "type" to (queryValue("type", path) ?: ""),
                "isRead" to (queryValue("isRead", path) ?: ""),
                "readAt" to (queryValue("readAt", path) ?: ""),
                "createdAt" to (queryValue("createdAt", path) ?: ""),
                "source" to (queryValue("source", path) ?: "")
            )
            "/profile/translate-favorites" -> AppRoute(
                "/profile/translate-favorites",
                R.string.shell_61c433a3109b,
                RouteGroup.Profile,
                true
            )
            "/profile/vip" -> AppRoute(
                "/profile/vip",
                R.string.shell_2efda4632a73,
                RouteGroup.Profile,
                true
            )
            "/order/list", "/profile/orders" -> AppRoute(
                "/profile/orders",
                R.string.shell_4fe2c5164664,
                RouteGroup.Profile,
                true
            )
            "/profile/redeem" -> protectedRoute(
                "/profile/redeem",
                R.string.shell_2541e8b9847c,
                RouteGroup.Profile,
                "code" to (queryValue("code", path) ?: "")
            )
            "/profile/redeem-claim" -> protectedRoute(
                "/profile/redeem-claim",
                R.string.shell_a11243151341,
                RouteGroup.Profile,
                "claimKey" to (queryValue("claimKey", path) ?: "default")
            )
            "/profile/account-delete" -> AppRoute(
                "/profile/account-delete",
                R.string.shell_23f450e41a75,
                RouteGroup.Profile,
                true
            )
            "/profile/update-log", "/pages/my/history/index" -> AppRoute(
                "/profile/update-log",
                R.string.shell_4286a14d4d9f,
                RouteGroup.Profile
            )
            "/profile/feedbacks/submit", "/pages/feedback/index/index" -> protectedRoute(
                "/profile/feedbacks/submit",
                R.string.shell_6f6f602fce8f,
                RouteGroup.Profile,
                "songName" to (queryValue("songName", path) ?: ""),
                "singer" to (queryValue("singer", path) ?: "")
            )
            "/profile/feedbacks", "/pages/feedback/list/index" -> AppRoute(
                "/profile/feedbacks",
                R.string.shell_0b485a822925,
                RouteGroup.Profile,
                true
            )
            "/profile/feedbacks/detail", "/pages/feedback/detail/index" -> protectedRoute(
                "/profile/feedbacks/detail",
                R.string.shell_d2a1ce54d117,
                RouteGroup.Profile,
                "uuid" to (queryValue("uuid", path) ?: "")
            )
            "/profile/language-settings" -> profileLanguageSettings
            "/profile/ruby-display-style" -> AppRoute(
                "/profile/ruby-display-style",
                R.string.shell_94d400de1bfa,
                RouteGroup.Profile
            )
            "/profile/reading-font-size" -> AppRoute(
                "/profile/reading-font-size",
                R.string.shell_202ce32a76ac,
                RouteGroup.Profile
            )
            "/profile/appearance" -> AppRoute(
                "/profile/appearance",
                R.string.shell_09b58aa3422c,
                RouteGroup.Profile
            )
            "/profile/content-script" -> profileLanguageSettings
            "/profile/favorites" -> protectedRoute(
                "/profile/favorites",
                R.string.shell_93a41f509d6e,
                RouteGroup.Profile,
                "category" to (queryValue("category", path) ?: "")
            )
            "/vocabulary-notebook/categories" -> {
                // Unlike the list, add and detail notebook pages, this route takes no parameters.
                // It is rebuilt on every call, with the fourth constructor argument set to true.
                AppRoute(
                    "/vocabulary-notebook/categories",
                    R.string.shell_3c0e2d8851d5,
                    RouteGroup.Profile,
                    true
                )
            }
            "/vocabulary-notebook/list" -> vocabularyListRoute(
                category = queryValue("category", path) ?: "",
                name = queryValue("name", path) ?: "全部生词",
                keyword = queryValue("keyword", path) ?: ""
            )
            "/vocabulary-notebook/add" -> vocabularyAddRoute(
                word = queryValue("word", path) ?: "",
                pinyin = queryValue("pinyin", path) ?: "",
                defaultCategory = queryValue("defaultCategory", path) ?: "",
                defaultCategoryName = queryValue("defaultCategoryName", path) ?: ""
            )
            "/vocabulary/detail", "/pages/vocabulary/detail/index" -> vocabularyDetailRoute(
                uuid = queryValue("uuid", path) ?: queryValue("id", path) ?: "",
                name = queryValue("name", path) ?: ""
            )
            "/text-to-jyutping" -> route(
                "/text-to-jyutping",
                R.string.shell_342314347135,
                RouteGroup.Tool,
                "text" to (queryValue("text", path) ?: "")
            )
            "/text-to-jyutping/saved" -> AppRoute(
                "/text-to-jyutping/saved",
                R.string.shell_9b49932e7578,
                RouteGroup.Profile,
                true
            )
            "/text-to-jyutping/detail" -> protectedRoute(
                "/text-to-jyutping/detail",
                R.string.shell_851f0aae251f,
                RouteGroup.Profile,
                "uuid" to (queryValue("uuid", path) ?: "")
            )
            "/text-to-jyutping/result" -> protectedRoute(
                "/text-to-jyutping/result",
                R.string.shell_5f08aed53d00,
                RouteGroup.Tool,
                "text" to (queryValue("text", path) ?: "")
            )
            "/text-to-jyutping/export-records" -> AppRoute(
                "/text-to-jyutping/export-records",
                R.string.shell_1cdf12e432de,
                RouteGroup.Profile,
                true
            )
            "/listening" -> listening
            "/listening/playlist" -> protectedRoute(
                "/listening/playlist",
                R.string.shell_e2e2154f0934,
                RouteGroup.Tool,
                "uuid" to (queryValue("uuid", path) ?: "")
            )
            "/listening/player" -> protectedRoute(
                "/listening/player",
                R.string.shell_99854c7cb905,
                RouteGroup.Tool,
                "uuid" to (queryValue("uuid", path) ?: "")
            )
            "/learn/beginner" -> beginner
            "/learn/beginner/detail" -> route(
                "/learn/beginner/detail",
                R.string.shell_257afc7e5ffd,
                RouteGroup.Learning,
                "index" to (nonNegativeIntQueryValue("index", path) ?: 0).toString()
            )
            "/learn/jyutping" -> route(
                jyutpingBasics.productPath,
                R.string.shell_362f45314984,
                jyutpingBasics.group,
                "index" to (nonNegativeIntQueryValue("index", path)?.takeIf { it > 0 }?.toString() ?: "")
            )
            "/crat/home" -> crat
            "/crat/article" -> AppRoute(
                "/crat/article",
                R.string.shell_517b4347aef9,
                RouteGroup.Practice,
                true
            )
            "/crat/article-test" -> AppRoute(
                "/crat/article-test",
                R.string.shell_b411724423a5,
                RouteGroup.Practice,
                true
            )
            "/crat/char" -> protectedRoute(
                "/crat/char",
                R.string.shell_fa5b49f73741,
                RouteGroup.Practice,
                "page" to (intQueryValue("page", path) ?: 1).toString(),
                "sort" to (queryValue("sort", path) ?: "common")
            )
            "/crat/char-bucket" -> AppRoute(
                "/crat/char-bucket",
                R.string.shell_76421cc71883,
                RouteGroup.Practice,
                true
            )
            "/crat/word" -> protectedRoute(
                "/crat/word",
                R.string.shell_6e49728eec67,
                RouteGroup.Practice,
                "page" to (intQueryValue("page", path) ?: 1).toString()
            )
            "/crat/word-bucket" -> AppRoute(
                "/crat/word-bucket",
                R.string.shell_aa544b5ef533,
                RouteGroup.Practice,
                true
            )
            "/crat/test" -> protectedRoute(
                "/crat/test",
                R.string.shell_8be89c7f34e1,
                RouteGroup.Practice,
                "mode" to cratTestMode(path)
            )
            "/song/search" -> songs
            "/song/list" -> route(
                "/song/list",
                R.string.shell_b49a282f3bbf,
                RouteGroup.Practice,
                "keyword" to (queryValue("keyword", path) ?: "")
            )
            "/song/detail" -> route(
                "/song/detail",
                R.string.shell_593cda2dc210,
                RouteGroup.Practice,
                "uuid" to (queryValue("uuid", path) ?: ""),
                "title" to (queryValue("title", path) ?: "")
            )
            "/audio/home" -> AppRoute(
                "/audio/home",
                R.string.shell_16040dba8cc6,
                RouteGroup.Media
            )
            "/audio/list" -> audioListRoute(path)
            "/audio/detail" -> route(
                "/audio/detail",
                R.string.shell_6ae5b05ad113,
                RouteGroup.Media,
                "uuid" to (queryValue("uuid", path) ?: ""),
                "accessToken" to (queryValue("accessToken", path) ?: "")
            )
            "/audio/shadowing" -> audioShadowingRoute(
                uuid = queryValue("uuid", path) ?: "",
                accessToken = queryValue("accessToken", path) ?: ""
            )
            "/video/list" -> route(
                "/video/list",
                R.string.shell_2b2cf47a4513,
                RouteGroup.Media,
                "tag" to (queryValue("tag", path) ?: ""),
                "tagId" to (queryValue("tagId", path) ?: ""),
                "mediaType" to (queryValue("mediaType", path) ?: "video"),
                "speechRate" to (queryValue("speechRate", path) ?: "")
            )
            "/video/detail" -> route(
                "/video/detail",
                R.string.shell_d9f233cc2422,
                RouteGroup.Media,
                "uuid" to (queryValue("uuid", path) ?: ""),
                "accessToken" to (queryValue("accessToken", path) ?: "")
            )
            "/cantonese-books", "/cantonese-book/list", "/pages/learning/books/hambaanglaang/index/index" -> AppRoute(
                "/cantonese-book/list",
                R.string.shell_f4f66aa1f8e3,
                RouteGroup.Media
            )
            "/cantonese-book/detail", "/pages/learning/books/hambaanglaang/detail/index" -> route(
                "/cantonese-book/detail",
                R.string.shell_f4f66aa1f8e3,
                RouteGroup.Media,
                "uuid" to (queryValue("uuid", path) ?: queryValue("id", path) ?: ""),
                "accessToken" to (queryValue("accessToken", path) ?: "")
            )
            "/poetry/detail" -> route(
                "/poetry/detail",
                R.string.shell_cdbbc3ab0dca,
                RouteGroup.Media,
                "uuid" to (queryValue("uuid", path) ?: ""),
                "accessToken" to (queryValue("accessToken", path) ?: "")
            )
            "/course/zi" -> AppRoute(
                "/course/zi",
                R.string.shell_da17e60531d1,
                RouteGroup.Learning
            )
            "/course/zi/detail" -> protectedRoute(
                "/course/zi/detail",
                R.string.shell_e1ac520d20cb,
                RouteGroup.Learning,
                "courseId" to (queryValue("courseId", path) ?: ""),
                "readonly" to if (boolQueryValue("readonly", path)) "1" else ""
            )
            "/course/zi/learn" -> protectedRoute(
                "/course/zi/learn",
                R.string.shell_5553bb2177ff,
                RouteGroup.Learning,
                "courseId" to (queryValue("courseId", path) ?: ""),
                "section" to (nonNegativeIntQueryValue("section", path) ?: 0).toString(),
                "index" to (nonNegativeIntQueryValue("index", path)?.toString() ?: ""),
                "readonly" to if (boolQueryValue("readonly", path)) "1" else "",
                "learnPerDay" to (intQueryValue("learnPerDay", path)?.toString() ?: "")
            )
            else -> null
        }
    }

    /**
     * Pairs a resolved route with the root it should open under. Plain "/profile" gives the
     * Profile root with no destination, and the listed profile and notebook paths open under
     * Profile. Every other path that resolve knows opens under Home. Unknown or empty paths return
     * null. Each path in the Profile list has its own branch in resolve, so those targets always
     * carry a destination. A new profile screen added to resolve but not to this list would open
     * under Home.
     */
    fun resolveNavigationTarget(productPath: String): AppNavigationTarget? {
        val rawPath = normalize(productPath)
        if (rawPath.isEmpty()) return null

        // A null destination stands for the Profile root screen itself, with nothing pushed on
        // top.
        fun profileTarget(destination: AppRoute? = null) = AppNavigationTarget(
            NavigationRoot.Profile,
            destination
        )

        // The decision uses only the path part, so "/profile/orders?x=1" still opens under
        // Profile. resolve then receives the full path with its query.
        return when (rawPath.substringBefore("?")) {
            "/profile" -> profileTarget()
            "/profile/user-setting",
            "/profile/pinyin-scheme",
            "/profile/voice-scheme",
            "/profile/like-messages",
            "/profile/notifications",
            "/profile/notifications/detail",
            "/profile/translate-favorites",
            "/profile/vip",
            "/order/list",
            "/profile/orders",
            "/profile/redeem",
            "/profile/redeem-claim",
            "/profile/account-delete",
            "/profile/update-log",
            "/pages/my/history/index",
            "/profile/feedbacks/submit",
            "/pages/feedback/index/index",
            "/profile/feedbacks",
            "/pages/feedback/list/index",
            "/profile/feedbacks/detail",
            "/pages/feedback/detail/index",
            "/profile/language-settings",
            "/profile/ruby-display-style",
            "/profile/reading-font-size",
            "/profile/appearance",
            "/profile/content-script",
            "/profile/favorites",
            "/vocabulary-notebook",
            "/vocabulary-notebook/categories",
            "/vocabulary-notebook/list",
            "/vocabulary/detail",
            "/pages/vocabulary/detail/index",
            "/vocabulary-notebook/add",
            "/text-to-jyutping/saved",
            "/text-to-jyutping/detail",
            "/text-to-jyutping/export-records",
            "/login" -> profileTarget(resolve(rawPath))
            else -> resolve(rawPath)?.let {
                // Any resolvable path that is not in the Profile list opens under Home.
                AppNavigationTarget(
                    NavigationRoot.Home,
                    it
                )
            }
        }
    }

    fun resolveOrPlaceholder(productPath: String): AppRoute =
        resolve(productPath) ?: AppRoute(
            normalize(productPath).ifBlank { productPath },
            R.string.shell_0f99b11a3f24,
            RouteGroup.Tool
        )

    /**
     * The input is normalized again, then the text after the first "?" is split on "&". Each key
     * and value is decoded, the first matching key wins, and its value is trimmed. So
     * "/translate?text=hi%20&text=b" gives "hi". A missing key, a key with no "=", or a value that
     * is blank after trimming all give null, which lets callers fall back with "?:".
     */
    fun queryValue(name: String, productPath: String): String? {
        val query = normalize(productPath).substringAfter("?", "")
        if (query.isEmpty()) return null
        return query.split("&")
            .asSequence()
            .mapNotNull { pair ->
                val key = pair.substringBefore("=").decodeQueryComponent()
                // Only the first "=" separates key from value, so "a=b=c" gives key "a" with value
                // "b=c".
                if (key == name) pair.substringAfter("=", "").decodeQueryComponent() else null
            }
            .firstOrNull()
            ?.trim()
            ?.ifEmpty { null }
    }

    /**
     * The query's title is used twice: as the literal display title, through the String overload
     * of route, and as a parameter, so resolving the rebuilt path yields the same title again.
     * Without a title, "音频内容" is used for both.
     */
    private fun audioListRoute(productPath: String): AppRoute {
        val title = queryValue("title", productPath) ?: "音频内容"
        return route(
            "/audio/list",
            title,
            RouteGroup.Media,
            "title" to title,
            "emptyText" to (queryValue("emptyText", productPath) ?: "暂时没有音频内容"),
            "category" to (queryValue("category", productPath) ?: ""),
            "collection" to (queryValue("collection", productPath) ?: ""),
            "collectionId" to (queryValue("collectionId", productPath) ?: ""),
            "tag" to (queryValue("tag", productPath) ?: ""),
            "tagId" to (queryValue("tagId", productPath) ?: ""),
            "speechRate" to (queryValue("speechRate", productPath) ?: "")
        )
    }

    /**
     * Builds a route whose title comes from a string resource id. The String overload below is the
     * same except that it takes literal text for the title.
     */
    private fun route(
        path: String,
        titleRes: Int,
        group: RouteGroup,
        vararg parameters: Pair<String, String>
    ) = AppRoute(
        path.productPath(*parameters),
        titleRes,
        group
    )

    /**
     * Same as route, with requiresLogin forced to true on a copy.
     */
    private fun protectedRoute(
        path: String,
        titleRes: Int,
        group: RouteGroup,
        vararg parameters: Pair<String, String>
    ) = route(path, titleRes, group, *parameters).copy(requiresLogin = true)

    /**
     * Used by audioListRoute, whose title comes from the link itself rather than from resources.
     */
    private fun route(
        path: String,
        title: String,
        group: RouteGroup,
        vararg parameters: Pair<String, String>
    ) = AppRoute(
        path.productPath(*parameters),
        title,
        group
    )

    /**
     * Counterpart of the resource-id protectedRoute for literal titles. No code in this object
     * calls it.
     */
    private fun protectedRoute(
        path: String,
        title: String,
        group: RouteGroup,
        vararg parameters: Pair<String, String>
    ) = route(path, title, group, *parameters).copy(requiresLogin = true)

    // Parameters with blank values are left out of the query string.
    private fun String.productPath(vararg parameters: Pair<String, String>): String {
        // Parameters keep the order in which they are given. Keys and trimmed values are both
        // percent-encoded, so "&", "=" and "?" inside a value cannot break the query that
        // queryValue later splits.
        val queryString = parameters
            .mapNotNull { (key, value) ->
                val cleanValue = value.trim()
                // For example, "keyword" to " a b " becomes "keyword=a%20b", while "keyword" to "
                // " is dropped entirely.
                if (cleanValue.isEmpty()) null else "${key.encodeQueryComponent()}=${cleanValue.encodeQueryComponent()}"
            }
            .joinToString("&")

        // With no non-blank parameters, the bare path is returned without a trailing "?".
        return if (queryString.isEmpty()) this else "$this?$queryString"
    }

    /**
     * Only strictly positive numbers pass. "0", "-3" or "abc" give null, so callers such as the
     * crat page fall back to their default of 1.
     */
    private fun intQueryValue(name: String, productPath: String): Int? =
        queryValue(name, productPath)?.toIntOrNull()?.takeIf { it > 0 }

    /**
     * Like intQueryValue, but zero is accepted. The beginner index and zi section can therefore be
     * 0, while negative or non-numeric values give null.
     */
    private fun nonNegativeIntQueryValue(name: String, productPath: String): Int? =
        queryValue(name, productPath)?.toIntOrNull()?.takeIf { it >= 0 }

    /**
     * Case-insensitive after trimming, so "TRUE", "Yes" and "1" are true. A missing value or
     * anything else, such as "0" or "on", is false.
     */
    private fun boolQueryValue(name: String, productPath: String): Boolean =
        when (queryValue(name, productPath)?.lowercase()) {
            "1", "true", "yes" -> true
            else -> false
        }

    /**
     * Only "word", in any letter case, selects word mode. A missing, empty or unknown mode becomes
     * "char".
     */
    private fun cratTestMode(productPath: String): String =
        when (queryValue("mode", productPath).orEmpty().lowercase()) {
            "word" -> "word"
            else -> "char"
        }

    /**
     * URLEncoder applies form encoding, which turns spaces into "+". A literal "+" in the input is
     * already encoded as "%2B", so this replace only changes encoded spaces, giving "%20".
     */
    private fun String.encodeQueryComponent(): String =
        URLEncoder.encode(this, StandardCharsets.UTF_8.name()).replace("+", "%20")

    /**
     * URLDecoder turns "+" into a space and throws IllegalArgumentException on broken escapes such
     * as "%zz". In that case the undecoded text is returned instead, so queryValue never fails on
     * a malformed link.
     */
    private fun String.decodeQueryComponent(): String =
        runCatching { URLDecoder.decode(this, StandardCharsets.UTF_8.name()) }.getOrDefault(this)
}
