package ru.belvidor

/**
 * A kind of workout from WorkoutCatalog; usesDistance tells whether the page asks for kilometres.
 */
data class WorkoutType(
    val key: String,
    val title: String,
    val emoji: String,
    val usesDistance: Boolean
)
