package ru.belvidor

/**
 * WorkoutCalculator's result: speedKmh is null when distance or duration was not given.
 */
data class WorkoutEstimate(
    val calories: Int,
    val met: Double,
    val speedKmh: Double?
)
