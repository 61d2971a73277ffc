/*
 * Stores a user's body data, weight goal, daily kcal, protein and step targets, and start date.
 */
package ru.belvidor

data class Profile(
    val sex: String,
    val heightCm: Double,
    val ageYears: Int,
    val startWeightKg: Double,
    val goalWeightKg: Double,
    val kcalTarget: Int,
    val proteinTargetG: Int,
    val stepsTarget: Int,
    val startDate: String
)
