/*
 * Lists the five workout types in a fixed order; byKey falls back to the first entry, walking, for
 * an unknown key.
 */
package ru.belvidor

object WorkoutCatalog {
    val all = listOf(
        WorkoutType("walking", "Ходьба", "🚶", true),
        WorkoutType("running", "Бег", "🏃", true),
        WorkoutType("cycling", "Велосипед", "🚴", true),
        WorkoutType("swimming", "Плавание", "🏊", true),
        WorkoutType("strength", "Силовая", "🏋", false)
    )

    fun byKey(key: String): WorkoutType = all.firstOrNull { it.key == key } ?: all.first()
}
