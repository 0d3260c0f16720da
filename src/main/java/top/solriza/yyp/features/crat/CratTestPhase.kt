/*
 * Declares the three phases of a test: Ready, Timing and Review.
 */
package top.solriza.yyp.features.crat

enum class CratTestPhase {
    Ready,
    Timing,
    Review,
}
