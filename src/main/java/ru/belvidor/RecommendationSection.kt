/*
 * Pairs a section heading with its list of recommendation text lines.
 */
package ru.belvidor

data class RecommendationSection(
    val title: String,
    val items: List<String>
)
