/*
 * Holds one recorded workout with its date, type key, duration, optional distance, calories and
 * MET.
 */
package ru.belvidor

data class WorkoutEntry(
    val id: Long,
    val date: String,
    val typeKey: String,
    val durationMinutes: Int,
    val distanceKm: Double?,
    val caloriesBurned: Int,
    val met: Double,
    val createdAt: Long
)
