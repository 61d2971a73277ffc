/*
 * Immutable data record for one logged meal item; the per-100 nutrient figures and the totals are
 * both stored as given, and nothing here derives one from the other.
 */
package ru.belvidor

data class MealEntry(
    val id: Long,
    val date: String,
    val mealType: String,
    val name: String,
    val grams: Double,
    val kcalPer100: Double,
    val proteinPer100: Double,
    val fatPer100: Double,
    val carbsPer100: Double,
    val totalKcal: Double,
    val totalProtein: Double,
    val totalFat: Double,
    val totalCarbs: Double,
    val createdAt: Long,
    val consumedAt: Long
)
