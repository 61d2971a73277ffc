/*
 * Covers the Workout tab and page through a launched app and WorkoutCalculator's MET bands and
 * estimates directly. The page estimates calories as the duration and distance are typed, using a
 * weight for the workout's date, and the tab lists and deletes saved workouts.
 */
package ru.belvidor

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Workout tab and page, and the estimate behind them. */
@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    @Test
    fun workoutPageEstimatesWithTheDaysWeightSavesAndDeletes() {
        val activity = launch()
        val screen = activity.screen
        val yesterday = LocalDate.now().minusDays(1)
        // 100 kg two days ago: a workout today is estimated at 88 kg, yesterday's at 100 kg.
        activity.db.upsertMetric(yesterday.minusDays(1).toString(), 100.0, null)
        screen.click("Тренировки")
        screen.click("Добавить тренировку")
        screen.click("🏃 Бег")
        screen.type("Длительность, мин", "60")
        screen.type("Дистанция, км", "10")
        // 11.5 MET × 3.5 × 88 / 200 × 60 min ≈ 1063.
        screen.find("≈ 1063 ккал")
        screen.find("MET 11.5 · 10.0 км/ч · вес 88 кг")
        screen.click("Сохранить")
        screen.find("🏃 Бег · ${LocalDate.now()}")
        screen.find("60 мин · 10 км · 1063 ккал")

        screen.click("Добавить тренировку")
        screen.click("🏋 Силовая")
        // Strength asks for no distance.
        assertTrue(screen.topFirst().none { it.hint == "Дистанция, км" })
        screen.type("Длительность, мин", "0")
        screen.click("Сохранить")
        assertEquals("Введите минуты больше нуля", screen.field("Длительность, мин").error)
        screen.type("Дата (ГГГГ-ММ-ДД)", yesterday.toString())
        screen.type("Длительность, мин", "30")
        // 5 × 3.5 × 100 / 200 × 30 = 262.5, shown as 263.
        screen.find("≈ 263 ккал")
        screen.click("Сохранить")
        screen.find("🏋 Силовая · $yesterday")
        screen.find("30 мин · 263 ккал")
        // Newest date first; strength keeps no distance.
        assertEquals(listOf(10.0 to 11.5, null to 5.0), activity.db.getWorkoutHistory().map { it.distanceKm to it.met })

        // The tap takes the last Удалить in reading order, the one for yesterday's strength
        // workout.
        screen.click("Удалить")
        assertEquals(listOf("running"), activity.db.getWorkoutHistory().map { it.typeKey })
        assertTrue(!screen.has("Силовая ·"))
    }

    @Test
    fun metFollowsEachTypesSpeedBands() {
        // Pairs of speed in km/h and expected MET; a speed of 0.0 gets each type's default band.
        val bands = mapOf(
            "walking" to listOf(3.9 to 3.0, 4.0 to 3.8, 5.5 to 4.8, 6.5 to 6.0, 0.0 to 3.8),
            "running" to listOf(7.9 to 7.0, 8.0 to 9.8, 10.0 to 11.5, 12.0 to 12.8, 14.0 to 14.5, 0.0 to 9.8),
            "cycling" to listOf(15.9 to 4.0, 16.0 to 6.8, 19.0 to 8.0, 22.0 to 10.0, 25.0 to 12.0, 0.0 to 6.8),
            "swimming" to listOf(1.4 to 5.0, 1.5 to 6.0, 2.2 to 8.3, 3.0 to 10.0, 0.0 to 6.0),
            "strength" to listOf(12.0 to 5.0),
            "yoga" to listOf(5.0 to 4.0)
        )
        bands.forEach { (key, cases) ->
            cases.forEach { (speed, met) -> assertEquals("$key at $speed km/h", met, WorkoutCalculator.estimate(70.0, key, 60, speed).met, 0.0) }
        }
        // 5 × 3.5 × 70 / 200 × 30 = 183.75 → 184; the speed is still given (5 km in 30 min = 10
        // km/h) though strength MET does not use it.
        assertEquals(WorkoutEstimate(184, 5.0, 10.0), WorkoutCalculator.estimate(70.0, "strength", 30, 5.0))
        // Zero minutes still gives 1 kcal, and no speed.
        assertEquals(WorkoutEstimate(1, 3.8, null), WorkoutCalculator.estimate(70.0, "walking", 0, 2.0))
        assertEquals(listOf("Плавание", "Ходьба"), listOf("swimming", "yoga").map { WorkoutCatalog.byKey(it).title })
    }
}
