/*
 * One day's steps and calories against their goals, with earned flags.
 */
package ru.belvidor

import java.time.LocalDate

data class DayAchievement(
    val date: LocalDate,
    val stepsEarned: Boolean,
    val caloriesEarned: Boolean,
    val steps: Int,
    val stepGoal: Int,
    val kcal: Int,
    val kcalGoal: Int,
) {
    /**
     * Counts the true flags, so always 0, 1 or 2.
     */
    val medalCount: Int
        get() = listOf(stepsEarned, caloriesEarned).count { it }
}
