package ru.belvidor

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

object CalorieCalculator {

    // Уровень активности: малоподвижный образ жизни.
    private const val SEDENTARY_FACTOR = 1.2

    // Доля от суточного расхода для снижения веса.
    private const val WEIGHT_LOSS_FACTOR = 0.8

    /**
     * BMR using the Mifflin-St Jeor equation (-161 for female, +5 otherwise).
     */
    fun restingKcal(sex: String, weightKg: Double, heightCm: Double, ageYears: Int): Double {
        // For 70 kg, 170 cm and 30 years: 700 + 1062.5 - 150 = 1612.5.
        val base = 10.0 * weightKg + 6.25 * heightCm - 5.0 * ageYears
        // Only the exact string "female" gets -161; any other value gets +5.
        return base + if (sex == "female") -161.0 else 5.0
    }

    /** Maintenance calories (TDEE) at a sedentary activity level, rounded to the nearest 50. */
    fun maintenanceKcal(sex: String, weightKg: Double, heightCm: Double, ageYears: Int): Int {
        val tdee = restingKcal(sex, weightKg, heightCm, ageYears) * SEDENTARY_FACTOR
        return roundTo50(tdee)
    }

    /** Daily calorie target for a gentle weight-loss plan at a sedentary activity level. */
    fun targetKcal(sex: String, weightKg: Double, heightCm: Double, ageYears: Int): Int {
        // Male example above: 1617.5 * 1.2 * 0.8 = 1552.8, rounded up to 1600.
        val tdee = restingKcal(sex, weightKg, heightCm, ageYears) * SEDENTARY_FACTOR * WEIGHT_LOSS_FACTOR
        val rounded = roundUpTo50(tdee)
        // Minimum allowed target, depending on sex.
        val floor = if (sex == "female") 1200 else 1500
        // The floor is applied after rounding and is itself a multiple of 50.
        return max(rounded, floor)
    }

    private fun roundTo50(value: Double): Int = ((value / 50.0).roundToInt()) * 50
    private fun roundUpTo50(value: Double): Int = (ceil(value / 50.0) * 50.0).toInt()
}
