/*
 * Declares as fixed data a catalog of HomeEntry values and an ordered list of HomeSectionPayload
 * sections, then wraps both in one HomeConfiguration. Entries are gathered into lists
 * (commonTools, practiceEntries, learningBasics, media), and allEntries joins them into one list.
 * Sections never hold entries directly; each card points back to an entry only through its entryId
 * string. Kotlin initializes object properties from top to bottom, so every list, section or
 * configuration must be declared after the values it reads, or it would capture null.
 */
package top.solriza.yyp.features.home

import top.solriza.yyp.R
import top.solriza.yyp.core.routing.AppRoutes

object HomeCatalog {
    /**
     * The checkin entry uses this constant as its id, but the checkin section in homeSections
     * repeats "checkin" as a literal, so renaming one means changing the other too.
     */
    const val CheckinEntryId = "checkin"
    /**
     * The quick-form and common-tools sections build their cards from it.id, so changing this id
     * moves those cards along with it.
     */
    const val TranslateEntryId = "translate"
    const val DictionaryEntryId = "dictionary"

    /**
     * Every entry passes empty title and status strings and sets titleRes and statusRes, and in
     * each entry fallbackRouteKey equals the id. Only checkin, crat and commonCharacters give
     * routeKey as a literal path; the rest take productPath from AppRoutes.
     */
    val checkin = HomeEntry(
        id = CheckinEntryId,
        title = "",
        status = "",
        routeKey = "/checkin",
        wechatPaths = listOf("/pages/checkin/index/index"),
        fallbackRouteKey = "checkin",
        tone = HomeEntryTone.Blue,
        titleRes = R.string.shell_c75c75c8bc32,
        statusRes = R.string.shell_cadd51d339fc,
    )
    val crat = HomeEntry(
        id = "crat",
        title = "",
        status = "",
        routeKey = "/crat/home",
        wechatPaths = listOf("/pages/learning/crat/index"),
        fallbackRouteKey = "crat",
        tone = HomeEntryTone.Indigo,
        titleRes = R.string.shell_aa173ea09fb7,
        statusRes = R.string.shell_365131fb7f52,
    )
    val vocabulary = HomeEntry(
        id = "vocabulary",
        title = "",
        status = "",
        routeKey = AppRoutes.vocabulary.productPath,
        wechatPaths = listOf("/pages/tools/vocab-notebook/index"),
        fallbackRouteKey = "vocabulary",
        tone = HomeEntryTone.Teal,
        titleRes = R.string.shell_6cccec502aa7,
        statusRes = R.string.shell_ae6d413e2c84,
    )
    /**
     * Dictionary and translate each sit in both quickFormEntries and commonTools, so each gets a
     * card in two sections while appearing only once in allEntries.
     */
    val dictionary = HomeEntry(
        id = DictionaryEntryId,
        title = "",
        status = "",
        routeKey = AppRoutes.dictionary.productPath,
        wechatPaths = listOf("/pages/tools/jyutping/index"),
        fallbackRouteKey = "dictionary",
        tone = HomeEntryTone.Purple,
        titleRes = R.string.shell_99f53253fc79,
        statusRes = R.string.shell_a962fdbff422,
    )
    val translate = HomeEntry(
        id = TranslateEntryId,
        title = "",
        status = "",
        routeKey = AppRoutes.translate.productPath,
        wechatPaths = listOf("/pages/tools/translate/index"),
        fallbackRouteKey = "translate",
        tone = HomeEntryTone.Orange,
        titleRes = R.string.shell_035e6ff99edd,
        statusRes = R.string.shell_11511c370bb2,
    )
    val longText = HomeEntry(
        id = "long-text",
        title = "",
        status = "",
        routeKey = AppRoutes.textToJyutping.productPath,
        wechatPaths = listOf("/pages/tools/text-to-jyutping/index/index"),
        fallbackRouteKey = "long-text",
        tone = HomeEntryTone.Cyan,
        titleRes = R.string.shell_342314347135,
        statusRes = R.string.shell_35465f4ba5b5,
    )
    val song = HomeEntry(
        id = "song",
        title = "",
        status = "",
        routeKey = AppRoutes.songs.productPath,
        wechatPaths = listOf("/pages/songs/search/index"),
        fallbackRouteKey = "song",
        tone = HomeEntryTone.Blue,
        titleRes = R.string.shell_90397407d252,
        statusRes = R.string.shell_829d3bbf4737,
    )
    /**
     * Both entries are built inline, so they can be reached only through this list or through
     * their ids, beginner and jyutping-basics.
     */
    val learningBasics = listOf(
        HomeEntry(
            id = "beginner",
            title = "",
            status = "",
            routeKey = AppRoutes.beginner.productPath,
            wechatPaths = listOf("/pages/learning/base/beginner/list/index"),
            fallbackRouteKey = "beginner",
            tone = HomeEntryTone.Indigo,
            titleRes = R.string.shell_257afc7e5ffd,
            statusRes = R.string.shell_b0e95c073ec3,
        ),
        HomeEntry(
            id = "jyutping-basics",
            title = "",
            status = "",
            routeKey = AppRoutes.jyutpingBasics.productPath,
            wechatPaths = listOf("/pages/learning/base/jyutping/index"),
            fallbackRouteKey = "jyutping-basics",
            tone = HomeEntryTone.Cyan,
            titleRes = R.string.shell_362f45314984,
            statusRes = R.string.shell_2045370c3955,
        ),
    )
    /**
     * It belongs to no list. It is added to allEntries by itself and becomes the full-width Soft
     * card that ends the learning-foundation section.
     */
    val commonCharacters = HomeEntry(
        id = "zi-3000",
        title = "",
        status = "",
        routeKey = "/course/zi",
        wechatPaths = listOf("/pages/learning/lessons/zi/index/index"),
        fallbackRouteKey = "zi-3000",
        tone = HomeEntryTone.Blue,
        titleRes = R.string.shell_da17e60531d1,
        statusRes = R.string.shell_2c83b7db9efa,
    )
    /**
     * It has two wechatPaths: a page path, then an audio list path whose query sets category,
     * detailType and title. Kind Audio is set explicitly; entries that leave kind out get whatever
     * default HomeEntry declares.
     */
    val dailyVoice = HomeEntry(
        id = "daily-voice",
        title = "",
        status = "",
        routeKey = AppRoutes.dailyAudio.productPath,
        wechatPaths = listOf(
            "/pages/voice/index/index",
            "/pages/audio/list/index?category=daily_voice&detailType=audio&title=粤语鸡汤",
        ),
        fallbackRouteKey = "daily-voice",
        tone = HomeEntryTone.Teal,
        kind = HomeEntryKind.Audio,
        titleRes = R.string.shell_00f100232fd7,
        statusRes = R.string.shell_ad4a512ae2eb,
    )
    /**
     * It follows the same two-path pattern as dailyVoice, with category=book in the second path.
     */
    val cantoneseBook = HomeEntry(
        id = "book",
        title = "",
        status = "",
        routeKey = AppRoutes.reader.productPath,
        wechatPaths = listOf(
            "/pages/learning/books/hambaanglaang/index/index",
            "/pages/audio/list/index?category=book&detailType=audio&title=粤文读本",
        ),
        fallbackRouteKey = "book",
        tone = HomeEntryTone.Blue,
        kind = HomeEntryKind.Audio,
        titleRes = R.string.shell_f4f66aa1f8e3,
        statusRes = R.string.shell_3e4f331f1d5e,
    )
    /**
     * It has a single wechatPath, and that path uses detailType=poetry instead of audio.
     */
    val poetry = HomeEntry(
        id = "poetry",
        title = "",
        status = "",
        routeKey = AppRoutes.poetry.productPath,
        wechatPaths = listOf(
            "/pages/audio/list/index?category=poetry&detailType=poetry&title=古诗词",
        ),
        fallbackRouteKey = "poetry",
        tone = HomeEntryTone.Orange,
        kind = HomeEntryKind.Audio,
        titleRes = R.string.shell_51e3fdd4c2e2,
        statusRes = R.string.shell_b1b3a6525d4e,
    )
    /**
     * This order becomes the card order of the listening-video section: daily-voice, book, poetry,
     * then the inline video entry, which is the only entry with kind Video.
     */
    val media = listOf(
        dailyVoice,
        cantoneseBook,
        poetry,
        HomeEntry(
            id = "video",
            title = "",
            status = "",
            routeKey = AppRoutes.video.productPath,
            wechatPaths = listOf("/pages/video/list/index"),
            fallbackRouteKey = "video",
            tone = HomeEntryTone.Purple,
            kind = HomeEntryKind.Video,
            titleRes = R.string.shell_2b2cf47a4513,
            statusRes = R.string.shell_4b150bb6d13e,
        ),
    )
    /**
     * Both entries are already counted in allEntries; this list only produces the quick-form
     * section's two Compact Tool cards.
     */
    val quickFormEntries = listOf(translate, dictionary)
    /**
     * It must be declared before commonTools reads it. It leaves out wechatPaths, so it gets
     * HomeEntry's default for that parameter.
     */
    val listening = HomeEntry(
        id = "listening",
        title = "",
        status = "",
        routeKey = AppRoutes.listening.productPath,
        tone = HomeEntryTone.Indigo,
        fallbackRouteKey = "listening",
        kind = HomeEntryKind.Audio,
        titleRes = R.string.shell_f1d29bbba468,
        statusRes = R.string.shell_82d34284b59f,
    )
    /**
     * Listening is compared by id when the common-tools cards are built: it alone gets a Full card
     * and the other four get Compact. Reordering this list therefore moves the full-width card.
     */
    val commonTools = listOf(vocabulary, dictionary, translate, longText, listening)
    val practiceEntries = listOf(crat, song)
    /**
     * The joined order is checkin, the five common tools, crat and song, the two basics, zi-3000,
     * then the four media entries. That makes 15 entries with no id repeated, and every entryId
     * used in homeSections matches one of them.
     */
    val allEntries = listOf(checkin) + commonTools + practiceEntries + learningBasics + listOf(commonCharacters) + media

    /**
     * Sections are listed in order. Only checkin has placement Top; it and quick-form pass no
     * title, subtitle or title and subtitle resources. Worked example for common-tools: mapping
     * [vocabulary, dictionary, translate, long-text, listening] gives Compact, Compact, Compact,
     * Compact, Full, all with variant Tool.
     */
    val homeSections = listOf(
        HomeSectionPayload(
            id = "checkin",
            layout = HomeSectionLayout.Checkin,
            placement = HomeSectionPlacement.Top,
            cards = listOf(HomeCardReferenceConfig(entryId = "checkin", size = HomeCardSize.Full, variant = HomeCardVariant.Soft)),
        ),
        HomeSectionPayload(
            id = "learning-foundation",
            title = "",
            subtitle = "",
            layout = HomeSectionLayout.FeatureMixed,
            placement = HomeSectionPlacement.Main,
            titleResource = R.string.shell_c8bb346c2163,
            subtitleResource = R.string.shell_bee3959ebc5e,
            cards = listOf(
                HomeCardReferenceConfig(entryId = "beginner", size = HomeCardSize.Half, variant = HomeCardVariant.Feature),
                HomeCardReferenceConfig(entryId = "jyutping-basics", size = HomeCardSize.Half, variant = HomeCardVariant.Feature),
                HomeCardReferenceConfig(entryId = "zi-3000", size = HomeCardSize.Full, variant = HomeCardVariant.Soft),
            ),
        ),
        HomeSectionPayload(
            id = "quick-form",
            layout = HomeSectionLayout.QuickForm,
            placement = HomeSectionPlacement.Main,
            cards = quickFormEntries.map { HomeCardReferenceConfig(entryId = it.id, size = HomeCardSize.Compact, variant = HomeCardVariant.Tool) },
        ),
        HomeSectionPayload(
            id = "common-tools",
            title = "",
            subtitle = "",
            layout = HomeSectionLayout.FeatureMixed,
            placement = HomeSectionPlacement.Main,
            titleResource = R.string.shell_d90c753c5e93,
            subtitleResource = R.string.shell_392fcf1c55ac,
            cards = commonTools.map { HomeCardReferenceConfig(
                entryId = it.id,
                size = if (it.id == listening.id) HomeCardSize.Full else HomeCardSize.Compact,
                variant = HomeCardVariant.Tool,
            ) },
        ),
        HomeSectionPayload(
            id = "practice-tools",
            title = "",
            subtitle = "",
            layout = HomeSectionLayout.CardGrid,
            placement = HomeSectionPlacement.Main,
            titleResource = R.string.shell_93f42911c6e3,
            subtitleResource = R.string.shell_f7f76aa79a8e,
            cards = practiceEntries.map { HomeCardReferenceConfig(entryId = it.id, size = HomeCardSize.Compact, variant = HomeCardVariant.Tool) },
        ),
        HomeSectionPayload(
            id = "listening-video",
            title = "",
            subtitle = "",
            layout = HomeSectionLayout.SingleBanner,
            placement = HomeSectionPlacement.Main,
            titleResource = R.string.shell_42beba627530,
            subtitleResource = R.string.shell_a1c11e03c86b,
            cards = media.map { HomeCardReferenceConfig(
                entryId = it.id,
                size = HomeCardSize.Full,
                variant = HomeCardVariant.Soft,
            ) },
        ),
    )

    /**
     * This configuration ships with the app; its request interval is the default five minutes. It
     * must stay after allEntries and homeSections so that neither is null here.
     */
    val bundledConfiguration: HomeConfiguration = HomeConfiguration(
        entries = allEntries,
        sections = homeSections,
    )
}
