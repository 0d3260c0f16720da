/*
 * Models the two script modes for course text: it picks a text variant per mode, flips between
 * modes, and parses a stored string back into a mode.
 */
package top.solriza.yyp.features.zicourse

enum class ZiCourseScriptMode(
    val storageValue: String,
    val label: String,
) {
    Traditional("traditional", "繁體"),
    Simplified("simplified", "简体");

    val toggleTitle: String
        get() = when (this) {
            Traditional -> "切换为简体"
            Simplified -> "切换为繁體"
        }

    val toggled: ZiCourseScriptMode
        get() = when (this) {
            Traditional -> Simplified
            Simplified -> Traditional
        }

    fun resolve(
        traditional: String,
        simplified: String,
    ): String {
        return when (this) {
            Traditional -> traditional
            // A blank simplified text falls back to the traditional one, so missing simplified
            // content still shows the traditional form.
            Simplified -> simplified.takeIf(String::isNotBlank) ?: traditional
        }
    }

    companion object {
        const val StorageKey: String = "learning_zi_script_mode"

        fun fromStorageValue(value: String): ZiCourseScriptMode {
            // Input is trimmed and lowercased, so " Simplified " maps to Simplified; any other
            // value, including an empty one, gives Traditional.
            return when (value.trim().lowercase()) {
                Simplified.storageValue -> Simplified
                else -> Traditional
            }
        }
    }
}
