/*
 * Lists the two tones a translate message can carry: Neutral and Error.
 */
package top.solriza.yyp.features.translate

enum class MessageTone { Neutral, Error }
