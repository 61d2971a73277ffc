/*
 * Holds one named day with its meals and their calorie total.
 */
package ru.belvidor

data class MenuDay(val day: String, val meals: List<MenuMeal>) {
    /**
     * Recomputed on every read, and an empty meal list gives 0.
     */
    val totalKcal: Int get() = meals.sumOf { it.kcal }
}
