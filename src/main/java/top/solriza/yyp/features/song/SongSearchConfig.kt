/*
 * Supplies the hot singers and new songs shown for song search. fromRemoteJson builds them from a
 * server JSON object. Blank entries are dropped, and each list falls back on its own to the
 * built-in Default when it comes out empty or the object is null.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject

data class SongSearchConfig(
    val hotSingerList: List<String>,
    val newSongList: List<SongSearchHotItem>
) {
    companion object {
        /**
         * The built-in fallback holds 5 singer names and 10 songs. It is used whole when the
         * remote data is null, and list by list when a remote list yields nothing usable.
         */
        val Default = SongSearchConfig(
            hotSingerList = listOf(
                "陈奕迅",
                "张学友",
                "杨千嬅",
                "BEYOND",
                "侧田"
            ),
            newSongList = listOf(
                SongSearchHotItem(
                    uuid = "3dB6c8C100a9fcC6f92Eb3D06C2cbAbA42E9",
                    singer = "善宇",
                    name = "晚风失约1"
                ),
                SongSearchHotItem(
                    uuid = "5ea234A4bDc25725bAe3d8e01c1B43820AA4",
                    singer = "胡芳芳",
                    name = "只是太愛你"
                ),
                SongSearchHotItem(
                    uuid = "E013D230C713A5E1596CFf8ECcc1FDb25Acd",
                    singer = "張敬軒",
                    name = "青春告別式"
                ),
                SongSearchHotItem(
                    uuid = "3ef96aeE9CD8b85573624107dB0af1e3D9cA",
                    singer = "關智斌",
                    name = "眼紅館"
                ),
                SongSearchHotItem(
                    uuid = "7c81b183daaFAFf6a9CAece00cc1dF368eAf",
                    singer = "鄧麗君",
                    name = "漫步人生路"
                ),
                SongSearchHotItem(
                    uuid = "b692A1cAE0B3F0C058f012d94e22dba09FA9",
                    singer = "群星",
                    name = "祝福你"
                ),
                SongSearchHotItem(
                    uuid = "bFEB5c0aB9eB307c91A4eac1d694C4Dcf3Cf",
                    singer = "黎明",
                    name = "今生不再"
                ),
                SongSearchHotItem(
                    uuid = "4f8Ad98fbCAC8Cd2fB0417bffD1cbDf767CF",
                    singer = "黎明",
                    name = "一秒鐘兩個世界"
                ),
                SongSearchHotItem(
                    uuid = "CaFB3Bce8c99F62568089758c42Bd2bcC73b",
                    singer = "布鲁昔",
                    name = "漫步香港1999"
                ),
                SongSearchHotItem(
                    uuid = "33ebDE91f08b597880ea772e85B6978bD2eB",
                    singer = "小宝总",
                    name = "難道愛你全是錯"
                )
            )
        )

        fun fromRemoteJson(data: JSONObject?): SongSearchConfig {
            if (data == null) {
                return Default
            }
            // Singer entries are converted with toFlexibleStrings, and blank names are removed.
            val singers = data.optJSONArray("singers")
                .toFlexibleStrings()
                .filter { it.isNotBlank() }
            // A song is kept only if songHotItemFromJson returns an item whose uuid and name are
            // both non-blank. A blank singer is still allowed.
            val songs = data.optJSONArray("newSongs")
                .toJsonObjects()
                .mapNotNull(::songHotItemFromJson)
                .filter { it.uuid.isNotBlank() && it.name.isNotBlank() }
            // The fallbacks are independent of each other. Three valid singers with no valid songs
            // give those three singers plus the 10 default songs.
            return SongSearchConfig(
                hotSingerList = singers.ifEmpty { Default.hotSingerList },
                newSongList = songs.ifEmpty { Default.newSongList }
            )
        }
    }
}
