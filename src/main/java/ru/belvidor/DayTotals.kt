/*
 * A day's kcal, protein, fat and carbs totals, all doubles.
 */
package ru.belvidor

data class DayTotals(
    val kcal: Double,
    val protein: Double,
    val fat: Double,
    val carbs: Double,
)
