/*
 * Declares a file-private constant VocabularyKeywordMaxLength of 10 under the JVM class name
 * AppRouteKt.
 */
@file:JvmName("AppRouteKt")

package top.solriza.yyp.core.routing

private const val VocabularyKeywordMaxLength = 10
