/*
 * A content-type function that returns null for every item.
 */
package top.solriza.yyp.features.audio

private object AudioContentListNoContentType : Function1<AudioContentListItem, Void?> {
    override fun invoke(p1: AudioContentListItem): Void? = null
}
