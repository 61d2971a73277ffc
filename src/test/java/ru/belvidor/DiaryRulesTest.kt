/*
 * Checks AppDatabase's storage rules, its upgrade from a first-version file, and how
 * StepCounterService turns raw counter readings into today's steps, all under Robolectric. Each
 * test gets its own AppDatabase through the database() helper and works on it directly, with no
 * screen involved. The step test drives the service by calling onSensorChanged itself with built
 * sensor events, then reads today's metric row back.
 */
package ru.belvidor

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The store and step rules that Today rests on. */
@RunWith(RobolectricTestRunner::class)
class DiaryRulesTest {
    /**
     * An ISO yyyy-MM-dd string, the same form as the fixed keys such as "2026-01-05".
     */
    private val today = LocalDate.now().toString()

    @Test
    fun upsertMetricKeepsTheValueNotGiven() {
        val db = database()
        // A null argument leaves that column as stored: weight 80.0 and then steps 5000 merge into
        // one row (80.0, 5000), and a later 79.5 with null steps still keeps 5000.
        db.upsertMetric("2026-01-05", 80.0, null)
        db.upsertMetric("2026-01-05", null, 5000)
        assertEquals(DailyMetric("2026-01-05", 80.0, 5000), db.getMetric("2026-01-05"))
        db.upsertMetric("2026-01-05", 79.5, null)
        assertEquals(DailyMetric("2026-01-05", 79.5, 5000), db.getMetric("2026-01-05"))
    }

    @Test
    fun profileTargetsFollowTheLatestWeightAndGoal() {
        val db = database()
        // With nothing stored yet, the default profile's calorie target is 1750.
        assertEquals(1750, db.getProfile().kcalTarget)
        db.upsertMetric(today, 100.0, null)
        // The 1 values given for kcal and protein are not kept: updateProfile works the targets
        // out again from today's 100 kg and the 60 kg goal, which gives 1850 kcal and 95 g.
        db.updateProfile(db.getProfile().copy(goalWeightKg = 60.0, kcalTarget = 1, proteinTargetG = 1))
        val profile = db.getProfile()
        assertEquals(1850, profile.kcalTarget)
        assertEquals(95, profile.proteinTargetG)
    }

    @Test
    fun upgradesAFirstVersionDatabase() {
        val app = RuntimeEnvironment.getApplication()
        // AppDatabase then opens this same file name, so it finds the hand-made schema below
        // instead of creating a new one.
        val path = app.getDatabasePath("myves.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(path, null).use { old ->
            old.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY, height_cm REAL NOT NULL, start_weight REAL NOT NULL, goal_weight REAL NOT NULL, kcal_target INTEGER NOT NULL, protein_target INTEGER NOT NULL, start_date TEXT NOT NULL)")
            old.execSQL("CREATE TABLE metrics (date TEXT PRIMARY KEY, weight REAL, steps INTEGER)")
            old.execSQL("CREATE TABLE meals (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT NOT NULL, meal_type TEXT NOT NULL, name TEXT NOT NULL, grams REAL NOT NULL, kcal100 REAL NOT NULL, protein100 REAL NOT NULL, total_kcal REAL NOT NULL, total_protein REAL NOT NULL, created_at INTEGER NOT NULL)")
            old.insert("profile", null, ContentValues().apply {
                put("id", 1); put("height_cm", 180.0); put("start_weight", 90.0); put("goal_weight", 80.0)
                put("kcal_target", 2000); put("protein_target", 130); put("start_date", "2025-01-01")
            })
            old.insert("meals", null, ContentValues().apply {
                put("date", "2025-01-02"); put("meal_type", "Еда"); put("name", "Каша"); put("grams", 200.0)
                put("kcal100", 100.0); put("protein100", 3.0); put("total_kcal", 200.0); put("total_protein", 6.0)
                put("created_at", 1000L)
            })
            // The stored user_version of 1 is what marks the file as a first-version database.
            old.version = 1
        }
        val db = AppDatabase(app)
        val profile = db.getProfile()
        // Upgraded profile rows get male, 34 years and 7000 steps.
        assertEquals(listOf("male", 34, 7000), listOf(profile.sex, profile.ageYears, profile.stepsTarget))
        val meal = db.getMeals("2025-01-02").single()
        // The old created_at of 1000 becomes consumedAt, and fat and carbs start at 0.
        assertEquals(listOf(1000L, 0.0, 0.0), listOf(meal.consumedAt, meal.fatPer100, meal.totalCarbs))
        // Writing to each new table proves the upgrade created it.
        db.addWorkout("2025-01-03", "running", 30, 5.0, 300, 9.8)
        db.addLabResult("ldl", "2025-01-03", 3.1, "ммоль/л")
        db.upsertBodyMeasurement(BodyMeasurement("2025-01-03", 90.0, null, null, null, null, null, null, null))
        assertEquals(listOf(1, 1, 90.0), listOf(db.getWorkoutHistory().size, db.getLabResultCount(), db.getLatestBodyMeasurement()!!.waistCm))
    }

    @Test
    fun stepCounterAddsOnlyPlausibleDeltasFromTheFirstReading() {
        val service = Robolectric.buildService(StepCounterService::class.java).create().get()
        val db = database()
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        // Feeds one cumulative counter value to the service and returns the step count stored for
        // today.
        fun reading(raw: Float): Int? {
            service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(raw)).build())
            return db.getMetric(today)?.steps
        }
        // The first reading is only a baseline, so no row is written.
        assertEquals(null, reading(5000f))
        // 5700 − 5000 = 700.
        assertEquals(700, reading(5700f))
        // A drop to 100 adds nothing but becomes the new baseline, so 150 then adds 50 to reach
        // 750.
        assertEquals(700, reading(100f))
        assertEquals(750, reading(150f))
        // A jump of 149850 is not added, yet 150010 then adds only 10, so the skipped reading
        // still became the baseline.
        assertEquals(750, reading(150_000f))
        assertEquals(760, reading(150_010f))
    }
}
