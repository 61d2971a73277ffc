/*
 * A date with optional weight in kilograms and step count.
 */
package ru.belvidor

data class DailyMetric(
    val date: String,
    val weightKg: Double?,
    val steps: Int?,
)
