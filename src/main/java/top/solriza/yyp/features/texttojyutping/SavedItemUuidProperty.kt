/*
 * Property reference reading uuid from a TextToJyutpingSavedItem; get fails the cast for a
 * receiver of another type.
 */
package top.solriza.yyp.features.texttojyutping

import kotlin.jvm.internal.PropertyReference1Impl

internal object SavedItemUuidProperty : PropertyReference1Impl(TextToJyutpingSavedItem::class.java, "uuid", "getUuid()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as TextToJyutpingSavedItem).uuid
}
