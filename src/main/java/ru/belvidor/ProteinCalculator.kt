/*
 * Turns a goal weight into a daily protein target in grams.
 */
package ru.belvidor

import kotlin.math.roundToInt

object ProteinCalculator {
    private const val GRAMS_PER_GOAL_KG = 1.6

    fun targetProteinG(goalWeightKg: Double): Int {
        val safeGoalWeightKg = goalWeightKg.coerceIn(35.0, 250.0)
        // The weight is clamped to 35..250 kg, multiplied by 1.6, and rounded to a multiple of 5.
        // For example, 70 kg gives 112, which becomes 110. The result is then capped at 250.
        return ((safeGoalWeightKg * GRAMS_PER_GOAL_KG / 5.0).roundToInt() * 5).coerceIn(55, 250)
    }
}
