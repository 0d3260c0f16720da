/*
 * Parses a course slide response into the user's learning settings plus its characters, passing
 * each character object to ZiCourseSlideCharacter.fromJson in array order.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class ZiCourseSlideResult(
    val learnPerDay: Int,
    val learningStatus: Int,
    val lastLearnedIndex: Int,
    val userCourseID: String,
    val characters: List<ZiCourseSlideCharacter>,
) {
    companion object {
        fun fromJson(json: JSONObject): ZiCourseSlideResult {
            // Missing fields take fixed fallbacks: 5 per day, status 10 and -1 for the last
            // learned index. Two JSON keys differ from the property names: lastLearnedIdx and
            // userCourseId.
            return ZiCourseSlideResult(
                learnPerDay = json.optFlexibleInt("learnPerDay", 5),
                learningStatus = json.optFlexibleInt("learningStatus", 10),
                lastLearnedIndex = json.optFlexibleInt("lastLearnedIdx", -1),
                userCourseID = json.optFlexibleString("userCourseId"),
                characters = json.optJSONArray("characters").jsonObjects().map(ZiCourseSlideCharacter::fromJson),
            )
        }
    }
}
