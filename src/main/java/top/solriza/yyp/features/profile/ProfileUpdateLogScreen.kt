/*
 * Renders a scrolling list of release notes as tappable cards, one for each entry returned by
 * getProfileUpdateLogs. Each card keeps its own expanded flag, and a tap switches its description
 * between one ellipsized line and the full text. The first entry in the list counts as the newest:
 * it gets a brand-colored version label and a pill badge, while every other card uses the primary
 * text color. Colors come from composable getters over AppColors, so they are read during
 * composition rather than fixed when the file loads.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

@Composable
fun ProfileUpdateLogScreen(
    onBack: () -> Unit
) {
    // The modifier from the scaffold starts the chain, and padding is added after verticalScroll,
    // so the 16 and 12 dp margins belong to the scrolled content and move with the cards instead
    // of staying fixed.
    ProfileScaffold(title = AppStrings.get(R.string.shell_4286a14d4d9f), onBack = onBack) { modifier ->
        // The cards stack in one scrolling column inside the scaffold's padding.
        Column(
            modifier = modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Every card is composed at once inside one scrolling Column, in list order. The
            // remembered flag is keyed by the version string, so a card's expanded state resets if
            // a different version lands at that position, and all cards start collapsed.
            getProfileUpdateLogs().forEach { update ->
                val expanded = remember(update.version) { mutableStateOf(false) }
                // Only the first list entry counts as latest, so the newest release must stay at
                // the top of getProfileUpdateLogs. An entry that repeats the first version would
                // also get the badge; with the list shown, only "2.7.0" matches.
                val isLatest = update.version == getProfileUpdateLogs().first().version
                // The whole card is the click target, and each tap flips the flag, which
                // recomposes this card's hint text and the description's line limit.
                Card(
                    onClick = { expanded.value = !expanded.value },
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = products_profile_update_list_container),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A literal prefix plus the stored version, for example "VERSION
                            // 2.7.0", in Black weight on every card; only the latest card switches
                            // to the brand color.
                            Text(
                                text = "VERSION ${update.version}",
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.Black,
                                color = if (isLatest) products_profile_update_list_header_icon else products_profile_update_list_primary_text
                            )
                            if (isLatest) {
                                Spacer(modifier = Modifier.width(8.dp))
                                // A 999 dp corner radius is larger than half the badge height, so
                                // the corners are clamped into a full pill whatever the text
                                // length.
                                Surface(
                                    shape = RoundedCornerShape(999.dp),
                                    color = products_profile_update_list_header_icon
                                ) {
                                    // White text on the brand-colored pill; this white is a fixed
                                    // constant and does not follow AppColors.
                                    Text(
                                        text = AppStrings.get(R.string.fragment_task_id),
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                        style = MaterialTheme.typography.labelSmall,
                                        color = surface_white,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                            // The weighted spacer takes all remaining width, pushing the expand or
                            // collapse hint to the row's right edge.
                            Spacer(modifier = Modifier.weight(1f))
                            // The hint names the action the next tap performs: the collapse text
                            // while expanded, the expand text while collapsed.
                            Text(
                                text = if (expanded.value) {
                                    AppStrings.get(R.string.profile_update_log_tap_to_collapse)
                                } else {
                                    AppStrings.get(R.string.profile_update_log_tap_to_expand)
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = products_profile_update_list_secondary_text
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // The date is shown exactly as stored, with no parsing or locale
                        // formatting.
                        Text(
                            text = update.date,
                            style = MaterialTheme.typography.labelSmall,
                            color = products_profile_update_list_secondary_text
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Collapsed cards cap the description at one line with an ellipsis;
                        // expanded cards use Int.MAX_VALUE, which in effect means no limit.
                        Text(
                            text = update.description,
                            maxLines = if (expanded.value) Int.MAX_VALUE else 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodySmall,
                            color = products_profile_update_list_primary_text
                        )
                    }
                }
            }
        }
    }
}

/**
 * Entries are ordered newest first, and the screen relies on that order for its latest badge. The
 * list is rebuilt on every call, with the first description re-read through AppStrings.get. The
 * other descriptions are fixed literals that do not go through AppStrings.
 */
private fun getProfileUpdateLogs(): List<ProfileUpdateLogItem> {
    return listOf(
        ProfileUpdateLogItem("2.7.0", "2026-09-14", AppStrings.get(R.string.profile_update_log_2_7_0)),
        ProfileUpdateLogItem("2.6.3", "2026-09-04", "1、翻译结果支持设置是否自动注音；2、随身听-创建听单磨耳朵；3、CRAT支持加入生词本；4、粤拼歌词支持合成发音；5、粤文读本支持跟读模式；6、其他问题优化"),
        ProfileUpdateLogItem("2.5.6", "2026-08-18", "修复字幕自动滚动问题"),
        ProfileUpdateLogItem("2.5.5", "2026-08-14", "新增每日打卡小组件，生词本支持搜索，音频、视频及学习内容支持后台播放和锁屏控制"),
        ProfileUpdateLogItem("2.5.2", "2026-07-21", "长文注音导出问题修复，生词本优化"),
        ProfileUpdateLogItem("2.5.1", "2026-07-18", "支持深色模式、逐字后台播放、翻译结果注音，并优化打卡字号和静音播放问题"),
        ProfileUpdateLogItem("2.5.0", "2026-07-12", "iOS 原生版升级，支持打卡小组件，后台播放"),
        ProfileUpdateLogItem("2.4.3", "2026-05-30", "翻译支持原文播放及其他功能优化"),
        ProfileUpdateLogItem("2.4.2", "2026-05-15", "歌词查询优化，支持歌名+歌手精确查询"),
        ProfileUpdateLogItem("2.4.1", "2026-05-11", "长文注音增加导出 PDF/PNG 功能；CRAT 多音字拼音显示优化"),
        ProfileUpdateLogItem("2.3.2", "2026-04-29", "拼音显示风格升级，支持三种风格切换；CRAT 词语增加语音合成、播放滚动跟随、广拼；长文注音优化并增加播放功能"),
        ProfileUpdateLogItem("2.2.2", "2026-04-17", "视频字幕渲染速度优化，3000 字支持简体"),
        ProfileUpdateLogItem("2.2.0", "2026-04-10", "新增 CRAT 专项练习，3000 常用字增加词语拼音"),
        ProfileUpdateLogItem("2.1.9", "2026-02-15", "鸿蒙打卡兼容，新增生词本与睇片能力"),
        ProfileUpdateLogItem("1.42.8", "2026-01-26", "跟读录音问题修复"),
        ProfileUpdateLogItem("1.42.5", "2025-10-16", "增加打卡模式选择，会员翻译文字增加至 100 字，灰度打卡纠音功能"),
        ProfileUpdateLogItem("1.41.3", "2025-09-16", "增加翻译渠道并支持播放设置"),
        ProfileUpdateLogItem("1.39.2", "2025-08-29", "打卡音频上传优化"),
        ProfileUpdateLogItem("1.38.3", "2025-08-17", "新模块：每日粤听"),
        ProfileUpdateLogItem("1.36.1", "2025-08-01", "安卓版上线"),
        ProfileUpdateLogItem("1.35.1", "2025-07-26", "iOS 版上线"),
        ProfileUpdateLogItem("1.34.7", "2025-06-26", "音频播放卡顿问题优化，可设置兼容模式"),
        ProfileUpdateLogItem("1.34.6", "2025-06-19", "修复粤文读本 iOS 调速不能实时生效问题"),
        ProfileUpdateLogItem("1.34.4", "2025-06-02", "HarmonyOS 5 音频重复播放问题修复"),
        ProfileUpdateLogItem("1.33.3", "2025-05-15", "打卡音频播放优化，支持拖动进度"),
        ProfileUpdateLogItem("1.33.2", "2025-05-09", "打卡增加收藏功能"),
        ProfileUpdateLogItem("1.33.1", "2025-05-01", "会员兑换功能上线"),
        ProfileUpdateLogItem("1.32.10", "2025-04-24", "打卡功能小优化"),
        ProfileUpdateLogItem("1.32.5", "2025-04-15", "首页 UI 改版"),
        ProfileUpdateLogItem("1.31.2", "2025-04-09", "长文粤拼注音多音字切换问题修复"),
        ProfileUpdateLogItem("1.31.1", "2025-03-24", "上线会员去广告服务（安卓）"),
        ProfileUpdateLogItem("1.30.1", "2025-02-25", "粤文读本增加收藏功能"),
        ProfileUpdateLogItem("1.29.8", "2025-02-15", "打卡支持设置原声播放次数"),
        ProfileUpdateLogItem("1.29.2", "2024-12-28", "增加广拼和男女音色选择"),
        ProfileUpdateLogItem("1.27.3", "2024-10-23", "长文粤拼注音工具增加编辑功能"),
        ProfileUpdateLogItem("1.25.4", "2024-09-09", "增加删除已经收藏翻译功能，粤拼字典数据更新"),
        ProfileUpdateLogItem("1.24.3", "2024-08-09", "后端服务与数据迁移"),
        ProfileUpdateLogItem("1.14.5", "2024-01-11", "增加点赞消息提示"),
        ProfileUpdateLogItem("1.10.0", "2023-12-18", "增加翻译收藏功能"),
        ProfileUpdateLogItem("1.8.0", "2023-12-07", "增加歌词搜索"),
        ProfileUpdateLogItem("1.0.0", "2023-11-11", "第一版上线：粤拼声韵母、粤拼查询、国粤语互译")
    )
}

// The update list's own palette: a light card with a blue accent for the newest version.
private val products_profile_update_list_container: Color
    /**
     * Each access reads AppColors during composition, so the color follows whatever AppColors
     * currently returns rather than being captured once.
     */
    @Composable get() = AppColors.surface

private val products_profile_update_list_header_icon: Color
    @Composable get() = AppColors.brand

private val products_profile_update_list_primary_text: Color
    @Composable get() = AppColors.primaryText

private val products_profile_update_list_secondary_text: Color
    @Composable get() = AppColors.secondaryText

/**
 * Unlike the getters above, this is a plain constant, used only for the badge text.
 */
private val surface_white: Color = Color.White
