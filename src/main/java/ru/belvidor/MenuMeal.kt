/*
 * Carries one meal's title, description and calorie value, which MenuDay sums.
 */
package ru.belvidor

data class MenuMeal(val title: String, val description: String, val kcal: Int)
