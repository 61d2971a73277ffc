/*
 * Describes a catalogue food by its per-100 nutrient values, where fat and carbs may be null.
 */
package ru.belvidor

data class StandardFood(
    val category: String,
    val name: String,
    val kcalPer100: Double,
    val proteinPer100: Double,
    val fatPer100: Double? = null,
    val carbsPer100: Double? = null
)
