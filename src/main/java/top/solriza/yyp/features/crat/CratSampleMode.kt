/*
 * Sample kinds with their item counts; a route value yields Word only when it trims and lowercases
 * to "word", otherwise Char.
 */
package top.solriza.yyp.features.crat

enum class CratSampleMode(
    val sampleCount: Int
) {
    Char(40),
    Word(30);

    companion object {
        fun fromRouteValue(value: String?): CratSampleMode {
            return if (value?.trim()?.lowercase() == "word") Word else Char
        }
    }
}
