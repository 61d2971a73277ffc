/*
 * Estimates calories burned from body weight, workout type and duration. A MET value is chosen by
 * type and, when a distance is given, by average speed. The result carries the calories, the MET
 * used and the speed.
 */
package ru.belvidor

import kotlin.math.roundToInt

object WorkoutCalculator {
    fun estimate(weightKg: Double, typeKey: String, durationMinutes: Int, distanceKm: Double?): WorkoutEstimate {
        // Speed is set only when both distance and duration are positive; for example, 5 km in 50
        // minutes gives 6.0 km/h.
        val speedKmh = if (distanceKm != null && distanceKm > 0.0 && durationMinutes > 0) {
            distanceKm / (durationMinutes / 60.0)
        } else {
            null
        }

        // Without a speed each moving type uses its middle value; "strength" and unknown keys
        // ignore speed.
        val met = when (typeKey) {
            "walking" -> when {
                speedKmh == null -> 3.8
                speedKmh < 4.0 -> 3.0
                speedKmh < 5.5 -> 3.8
                speedKmh < 6.5 -> 4.8
                else -> 6.0
            }
            "running" -> when {
                speedKmh == null -> 9.8
                speedKmh < 8.0 -> 7.0
                speedKmh < 10.0 -> 9.8
                speedKmh < 12.0 -> 11.5
                speedKmh < 14.0 -> 12.8
                else -> 14.5
            }
            "cycling" -> when {
                speedKmh == null -> 6.8
                speedKmh < 16.0 -> 4.0
                speedKmh < 19.0 -> 6.8
                speedKmh < 22.0 -> 8.0
                speedKmh < 25.0 -> 10.0
                else -> 12.0
            }
            "swimming" -> when {
                speedKmh == null -> 6.0
                speedKmh < 1.5 -> 5.0
                speedKmh < 2.2 -> 6.0
                speedKmh < 3.0 -> 8.3
                else -> 10.0
            }
            "strength" -> 5.0
            else -> 4.0
        }

        // kcal = MET * 3.5 * weight / 200 per minute
        val calories = (met * 3.5 * weightKg / 200.0 * durationMinutes).roundToInt()
        // Example: walking at 6.0 km/h gives MET 4.8, so 70 kg over 50 minutes yields 294 kcal;
        // the result is never below 1.
        return WorkoutEstimate(
            calories.coerceAtLeast(1),
            met,
            speedKmh
        )
    }
}
