/*
 * Names the two bucket kinds, Char and Word; no behavior is attached.
 */
package top.solriza.yyp.features.crat

enum class CratBucketKind {
    Char,
    Word
}
