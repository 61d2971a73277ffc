/*
 * Keeps a single-user diet and health log in SQLite through Android's SQLiteOpenHelper. It holds
 * one profile row, weight/steps and body measurements keyed by date, and separate rows for meals,
 * lab results and workouts. onCreate builds the version-7 schema and seeds a default profile plus
 * a first weight entry, onUpgrade brings older files forward block by block, and resetAllData
 * empties every table and reseeds the same defaults. Dates are stored as ISO yyyy-MM-dd strings
 * from LocalDate.toString, so ordering or comparing the date column as text is chronological. The
 * calorie and protein targets are recomputed from the latest logged weight and the goal weight
 * each time the profile is read or saved.
 */
package ru.belvidor

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.database.sqlite.transaction
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The helper calls onCreate for a new file and onUpgrade when the file's stored version is below
 * DB_VERSION. Any schema change therefore needs both a new statement here and a matching
 * oldVersion block in onUpgrade.
 */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        // CHECK(id = 1) allows at most one profile row, which is why every profile read and update
        // addresses it with "id=1".
        db.execSQL("""
CREATE TABLE profile (
    id INTEGER PRIMARY KEY CHECK(id = 1),
    sex TEXT NOT NULL DEFAULT 'male',
    height_cm REAL NOT NULL,
    age_years INTEGER NOT NULL,
    start_weight REAL NOT NULL,
    goal_weight REAL NOT NULL,
    kcal_target INTEGER NOT NULL,
    protein_target INTEGER NOT NULL,
    steps_target INTEGER NOT NULL,
    start_date TEXT NOT NULL
)""".trimIndent())
        // The date is the primary key, so each day has at most one metrics row; upsertMetric's
        // CONFLICT_REPLACE depends on this.
        db.execSQL("""
CREATE TABLE metrics (
    date TEXT PRIMARY KEY,
    weight REAL,
    steps INTEGER
)""".trimIndent())
        // Meals keep both per-100 g values and totals already scaled by grams. addMeal computes
        // the totals once at insert, so getDayTotals only has to sum them.
        db.execSQL("""
CREATE TABLE meals (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT NOT NULL,
    meal_type TEXT NOT NULL,
    name TEXT NOT NULL,
    grams REAL NOT NULL,
    kcal100 REAL NOT NULL,
    protein100 REAL NOT NULL,
    fat100 REAL NOT NULL DEFAULT 0,
    carbs100 REAL NOT NULL DEFAULT 0,
    total_kcal REAL NOT NULL,
    total_protein REAL NOT NULL,
    total_fat REAL NOT NULL DEFAULT 0,
    total_carbs REAL NOT NULL DEFAULT 0,
    created_at INTEGER NOT NULL,
    consumed_at INTEGER NOT NULL
)""".trimIndent())
        // Serves the date filters used by getMeals, hasMeals and getDayTotals.
        db.execSQL("CREATE INDEX idx_meals_date ON meals(date)")
        db.execSQL("""
CREATE TABLE lab_results (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    test_key TEXT NOT NULL,
    date TEXT NOT NULL,
    value REAL NOT NULL,
    unit TEXT NOT NULL,
    note TEXT NOT NULL DEFAULT '',
    created_at INTEGER NOT NULL
)""".trimIndent())
        // The column order matches getLabResults, which filters on test_key and then sorts by
        // date.
        db.execSQL("CREATE INDEX idx_lab_test_date ON lab_results(test_key, date)")
        // One row per date, and every measurement column may be NULL independently of the others.
        db.execSQL("""
CREATE TABLE body_measurements (
    date TEXT PRIMARY KEY,
    waist REAL,
    abdomen REAL,
    chest REAL,
    hips REAL,
    neck REAL,
    upper_arm REAL,
    thigh REAL,
    calf REAL
)""".trimIndent())
        db.execSQL("""
CREATE TABLE workouts (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT NOT NULL,
    type_key TEXT NOT NULL,
    duration_minutes INTEGER NOT NULL,
    distance_km REAL,
    calories_burned INTEGER NOT NULL,
    met REAL NOT NULL,
    created_at INTEGER NOT NULL
)""".trimIndent())
        db.execSQL("CREATE INDEX idx_workouts_date ON workouts(date)")

        // Seeds the default profile. The kcal_target and protein_target written here are not what
        // callers see, because getProfile replaces both with calculated values.
        db.insert("profile", null, ContentValues().apply {
            put("id", 1)
            put("sex", "male")
            put("height_cm", 172.0)
            put("age_years", 34)
            put("start_weight", 88.0)
            put("goal_weight", 75.0)
            put("kcal_target", 1750)
            put("protein_target", 120)
            put("steps_target", 7000)
            put("start_date", LocalDate.now().toString())
        })
        // Seeds today's weight equal to the start weight, so getLatestWeight has a value from the
        // first launch onward.
        db.insert("metrics", null, ContentValues().apply {
            put("date", LocalDate.now().toString())
            put("weight", 88.0)
        })
    }

    /**
     * Each block runs when the stored version is below its number, in ascending order. For
     * example, a version-4 file gets the <5, <6 and <7 blocks, and a version-1 file gets all of
     * them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            // SQLite only accepts ADD COLUMN ... NOT NULL with a non-null default, and that
            // default also fills every existing row.
            db.execSQL("ALTER TABLE profile ADD COLUMN age_years INTEGER NOT NULL DEFAULT 34")
            db.execSQL("ALTER TABLE profile ADD COLUMN steps_target INTEGER NOT NULL DEFAULT 7000")
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE profile ADD COLUMN sex TEXT NOT NULL DEFAULT 'male'")
            // IF NOT EXISTS keeps the statement from failing when the table is already present.
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS lab_results (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    test_key TEXT NOT NULL,
                    date TEXT NOT NULL,
                    value REAL NOT NULL,
                    unit TEXT NOT NULL,
                    note TEXT NOT NULL DEFAULT '',
                    created_at INTEGER NOT NULL
                )
            """.trimIndent())
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_lab_test_date ON lab_results(test_key, date)")
        }

        if (oldVersion < 4) {
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS body_measurements (
                    date TEXT PRIMARY KEY,
                    waist REAL,
                    abdomen REAL,
                    chest REAL,
                    hips REAL,
                    neck REAL,
                    upper_arm REAL,
                    thigh REAL,
                    calf REAL
                )
            """.trimIndent())
        }
        if (oldVersion < 5) {
            // The column is added as nullable and then backfilled, so each existing meal gets a
            // consumption time equal to the moment it was logged.
            db.execSQL("ALTER TABLE meals ADD COLUMN consumed_at INTEGER")
            db.execSQL("UPDATE meals SET consumed_at = created_at WHERE consumed_at IS NULL")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_meals_consumed_at ON meals(consumed_at)")
        }
        if (oldVersion < 6) {
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS workouts (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    date TEXT NOT NULL,
                    type_key TEXT NOT NULL,
                    duration_minutes INTEGER NOT NULL,
                    distance_km REAL,
                    calories_burned INTEGER NOT NULL,
                    met REAL NOT NULL,
                    created_at INTEGER NOT NULL
                )
            """.trimIndent())
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_workouts_date ON workouts(date)")
        }
        if (oldVersion < 7) {
            // Existing meals get 0 for fat and carbs, in both the per-100 and total columns.
            db.execSQL("ALTER TABLE meals ADD COLUMN fat100 REAL NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE meals ADD COLUMN carbs100 REAL NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE meals ADD COLUMN total_fat REAL NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE meals ADD COLUMN total_carbs REAL NOT NULL DEFAULT 0")
        }
    }

    /**
     * Reads the single row and fails through check with IllegalStateException if it is missing.
     * The stored targets are then overridden: kcal from sex, height, age and the current weight,
     * and protein from the goal weight.
     */
    fun getProfile(): Profile {
        val profile = readableDatabase.query("profile", null, "id=1", null, null, null, null).use {
            check(it.moveToFirst())
            Profile(
                sex = it.getString(it.getColumnIndexOrThrow("sex")),
                heightCm = it.getDouble(it.getColumnIndexOrThrow("height_cm")),
                ageYears = it.getInt(it.getColumnIndexOrThrow("age_years")),
                startWeightKg = it.getDouble(it.getColumnIndexOrThrow("start_weight")),
                goalWeightKg = it.getDouble(it.getColumnIndexOrThrow("goal_weight")),
                kcalTarget = it.getInt(it.getColumnIndexOrThrow("kcal_target")),
                proteinTargetG = it.getInt(it.getColumnIndexOrThrow("protein_target")),
                stepsTarget = it.getInt(it.getColumnIndexOrThrow("steps_target")),
                startDate = it.getString(it.getColumnIndexOrThrow("start_date"))
            )
        }
        // The latest logged weight wins. Only when no metrics row has a weight does the profile's
        // start weight feed the calorie target.
        val currentWeight = getLatestWeight() ?: profile.startWeightKg
        return profile.copy(
            kcalTarget = CalorieCalculator.targetKcal(
                profile.sex, currentWeight, profile.heightCm, profile.ageYears
            ),
            proteinTargetG = ProteinCalculator.targetProteinG(profile.goalWeightKg)
        )
    }

    /**
     * start_date and the caller's kcalTarget and proteinTargetG are not written. The targets are
     * recalculated here in the same way getProfile does.
     */
    fun updateProfile(profile: Profile) {
        // The weight comes from metrics, not from the argument, so editing the start weight
        // changes the calorie target only while no weight has been logged. If the id=1 row does
        // not exist, update matches nothing and no row is written.
        val currentWeight = getLatestWeight() ?: profile.startWeightKg
        val values = ContentValues().apply {
            put("sex", profile.sex)
            put("height_cm", profile.heightCm)
            put("age_years", profile.ageYears)
            put("start_weight", profile.startWeightKg)
            put("goal_weight", profile.goalWeightKg)
            put("kcal_target", CalorieCalculator.targetKcal(
                profile.sex,
                currentWeight,
                profile.heightCm,
                profile.ageYears
            ))
            put("protein_target", ProteinCalculator.targetProteinG(profile.goalWeightKg))
            put("steps_target", profile.stepsTarget)
        }
        writableDatabase.update("profile", values, "id=1", null)
    }

    /**
     * Merges into the day's row. A null argument keeps the stored value, and a non-null argument
     * overwrites it. Example: stored weight 80.5 and steps 6000, then a call with (null, 9000)
     * leaves weight 80.5 and steps 9000. A stored value therefore cannot be cleared to NULL
     * through this method.
     */
    fun upsertMetric(date: String, weightKg: Double?, steps: Int?) {
        writableDatabase.transaction {
            val previous = getMetric(date)
            // CONFLICT_REPLACE deletes the old row and inserts a new one, so any column left out
            // of these values becomes NULL. That is why the stored weight or steps are copied back
            // in when the caller passes null for them.
            insertWithOnConflict("metrics", null, ContentValues().apply {
                put("date", date)
                when {
                    weightKg != null -> put("weight", weightKg)
                    previous?.weightKg != null -> put("weight", previous.weightKg)
                }
                when {
                    steps != null -> put("steps", steps)
                    previous?.steps != null -> put("steps", previous.steps)
                }
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Returns null when the day has no row; weight and steps are null individually when their
     * columns are NULL.
     */
    fun getMetric(date: String): DailyMetric? =
        readableDatabase.query("metrics", null, "date=?", arrayOf(date), null, null, null).use {
            if (!it.moveToFirst()) return null
            val wIndex = it.getColumnIndexOrThrow("weight")
            val sIndex = it.getColumnIndexOrThrow("steps")
            DailyMetric(
                date,
                if (it.isNull(wIndex)) null else it.getDouble(wIndex),
                if (it.isNull(sIndex)) null else it.getInt(sIndex)
            )
        }

    /**
     * "Latest" means the greatest date string, not the most recent insert. Rows that hold only
     * steps are skipped.
     */
    fun getLatestWeight(): Double? =
        readableDatabase.rawQuery(
            "SELECT weight FROM metrics WHERE weight IS NOT NULL ORDER BY date DESC LIMIT 1",
            null
        ).use { if (it.moveToFirst()) it.getDouble(0) else null }

    /**
     * The text comparison date<=? works as a date comparison only because both sides are
     * yyyy-MM-dd strings.
     */
    fun getLatestWeightOnOrBefore(date: String): Double? =
        readableDatabase.rawQuery(
            "SELECT weight FROM metrics WHERE weight IS NOT NULL AND date<=? ORDER BY date DESC LIMIT 1",
            arrayOf(date)
        ).use { if (it.moveToFirst()) it.getDouble(0) else null }

    /**
     * UNION removes duplicates, so a day that has both a metrics row and meals appears once. Dates
     * that appear only in workouts, lab results or body measurements are not listed.
     */
    fun getTrackedDates(limit: Int = 60): List<String> {
        val dates = mutableListOf<String>()
        readableDatabase.rawQuery("""
            SELECT date FROM (
                SELECT date FROM metrics
                UNION SELECT date FROM meals
            )
            ORDER BY date DESC
            LIMIT ?
        """.trimIndent(), arrayOf(limit.toString())).use {
            while (it.moveToNext()) dates.add(it.getString(0))
        }
        return dates
    }

    /**
     * True as soon as one meal row exists for the date; LIMIT 1 stops the scan there.
     */
    fun hasMeals(date: String): Boolean =
        readableDatabase.rawQuery("SELECT 1 FROM meals WHERE date=? LIMIT 1", arrayOf(date)).use { it.moveToFirst() }

    /**
     * Newest date first; each missing weight or steps value comes back as null.
     */
    fun getMetricHistory(limit: Int = 60): List<DailyMetric> {
        val metrics = mutableListOf<DailyMetric>()
        readableDatabase.rawQuery(
            "SELECT date, weight, steps FROM metrics ORDER BY date DESC LIMIT ?",
            arrayOf(limit.toString())
        ).use {
            while (it.moveToNext()) {
                metrics.add(
                    DailyMetric(
                        date = it.getString(0),
                        weightKg = if (it.isNull(1)) null else it.getDouble(1),
                        steps = if (it.isNull(2)) null else it.getInt(2)
                    )
                )
            }
        }
        return metrics
    }

    /**
     * Always scans the 180 newest metrics rows, whatever limit is, then drops days without weight,
     * keeps the newest limit of them and reverses to oldest-first. Example: 50 weighed days among
     * those 180 rows and limit 30 give the 30 most recent, oldest first. Weighed days beyond those
     * 180 rows are never reached.
     */
    fun getWeightHistory(limit: Int = 30): List<DailyMetric> = getMetricHistory(180)
        .filter { it.weightKg != null }
        .take(limit)
        .reversed()

    /**
     * Totals are the per-100 values times grams/100. Example: 150 g at 200 kcal per 100 g gives
     * multiplier 1.5 and total_kcal 300. The default consumedAt is evaluated at call time from
     * date. The return value is the new row id, or -1 if the insert fails.
     */
    fun addMeal(
        date: String,
        name: String,
        grams: Double,
        kcal100: Double,
        protein100: Double,
        fat100: Double,
        carbs100: Double,
        consumedAt: Long = defaultConsumedAt(date)
    ): Long {
        val multiplier = grams / 100.0
        return writableDatabase.insert("meals", null, ContentValues().apply {
            put("date", date)
            // Every meal is stored with this same fixed meal_type, which getMeals returns as
            // mealType.
            put("meal_type", "Еда")
            // The name is trimmed before storing; addLabResult trims unit and note the same way.
            put("name", name.trim())
            put("grams", grams)
            put("kcal100", kcal100)
            put("protein100", protein100)
            put("fat100", fat100)
            put("carbs100", carbs100)
            put("total_kcal", kcal100 * multiplier)
            put("total_protein", protein100 * multiplier)
            put("total_fat", fat100 * multiplier)
            put("total_carbs", carbs100 * multiplier)
            // created_at is the wall-clock time of the insert and sets the order in getMeals,
            // while consumed_at is the time the meal is assigned to.
            put("created_at", System.currentTimeMillis())
            put("consumed_at", consumedAt)
        })
    }

    fun deleteMeal(id: Long) {
        writableDatabase.delete("meals", "id=?", arrayOf(id.toString()))
    }

    /**
     * The grams and per-100 values are copied and addMeal recomputes the totals. The consumption
     * time is not taken from the original meal but is the default for the target date; the new row
     * also gets a new id and created_at.
     */
    fun duplicateMeal(meal: MealEntry, targetDate: String) {
        val consumedAt = defaultConsumedAt(targetDate)
        addMeal(
            date = targetDate,
            name = meal.name,
            grams = meal.grams,
            kcal100 = meal.kcalPer100,
            protein100 = meal.proteinPer100,
            fat100 = meal.fatPer100,
            carbs100 = meal.carbsPer100,
            consumedAt = consumedAt
        )
    }

    /**
     * Rows come back in insert order (created_at), not by consumption time. When getColumnIndex
     * returns -1 because a fat or carbs column is absent, 0.0 is used. consumed_at falls back to
     * created_at when that column is absent or NULL.
     */
    fun getMeals(date: String): List<MealEntry> {
        val meals = mutableListOf<MealEntry>()
        readableDatabase.query("meals", null, "date=?", arrayOf(date), null, null, "created_at ASC").use {
            while (it.moveToNext()) {
                meals.add(MealEntry(
                    id = it.getLong(it.getColumnIndexOrThrow("id")),
                    date = it.getString(it.getColumnIndexOrThrow("date")),
                    mealType = it.getString(it.getColumnIndexOrThrow("meal_type")),
                    name = it.getString(it.getColumnIndexOrThrow("name")),
                    grams = it.getDouble(it.getColumnIndexOrThrow("grams")),
                    kcalPer100 = it.getDouble(it.getColumnIndexOrThrow("kcal100")),
                    proteinPer100 = it.getDouble(it.getColumnIndexOrThrow("protein100")),
                    fatPer100 = if (it.getColumnIndex("fat100") >= 0) it.getDouble(it.getColumnIndexOrThrow("fat100")) else 0.0,
                    carbsPer100 = if (it.getColumnIndex("carbs100") >= 0) it.getDouble(it.getColumnIndexOrThrow("carbs100")) else 0.0,
                    totalKcal = it.getDouble(it.getColumnIndexOrThrow("total_kcal")),
                    totalProtein = it.getDouble(it.getColumnIndexOrThrow("total_protein")),
                    totalFat = if (it.getColumnIndex("total_fat") >= 0) it.getDouble(it.getColumnIndexOrThrow("total_fat")) else 0.0,
                    totalCarbs = if (it.getColumnIndex("total_carbs") >= 0) it.getDouble(it.getColumnIndexOrThrow("total_carbs")) else 0.0,
                    createdAt = it.getLong(it.getColumnIndexOrThrow("created_at")),
                    consumedAt = it.getLong(
                        if (it.getColumnIndex("consumed_at") >= 0 && !it.isNull(it.getColumnIndexOrThrow("consumed_at"))) {
                            it.getColumnIndexOrThrow("consumed_at")
                        } else {
                            it.getColumnIndexOrThrow("created_at")
                        }
                    )
                ))
            }
        }
        return meals
    }

    /**
     * An aggregate query always yields exactly one row, so moveToFirst needs no check. COALESCE
     * turns the NULL that SUM gives over zero rows into 0, so a day without meals returns all-zero
     * totals.
     */
    fun getDayTotals(date: String): DayTotals =
        readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total_kcal),0), COALESCE(SUM(total_protein),0), COALESCE(SUM(total_fat),0), COALESCE(SUM(total_carbs),0) FROM meals WHERE date=?",
            arrayOf(date)
        ).use {
            it.moveToFirst()
            DayTotals(it.getDouble(0), it.getDouble(1), it.getDouble(2), it.getDouble(3))
        }

    /**
     * Skips meals with total_kcal of 0 or less and picks the latest consumption time, using
     * created_at where consumed_at is NULL. The constructor is called positionally, so the SELECT
     * column order must match MealEntry's parameter order.
     */
    fun getLatestMeal(): MealEntry? =
        readableDatabase.rawQuery(
            "SELECT id, date, meal_type, name, grams, kcal100, protein100, fat100, carbs100, total_kcal, total_protein, total_fat, total_carbs, created_at, COALESCE(consumed_at, created_at) FROM meals WHERE total_kcal > 0 ORDER BY COALESCE(consumed_at, created_at) DESC LIMIT 1",
            null
        ).use {
            if (!it.moveToFirst()) null else {
                MealEntry(
                    it.getLong(0),
                    it.getString(1),
                    it.getString(2),
                    it.getString(3),
                    it.getDouble(4),
                    it.getDouble(5),
                    it.getDouble(6),
                    it.getDouble(7),
                    it.getDouble(8),
                    it.getDouble(9),
                    it.getDouble(10),
                    it.getDouble(11),
                    it.getDouble(12),
                    it.getLong(13),
                    it.getLong(14)
                )
            }
        }

    /**
     * A date that fails to parse falls back to today. For today the current local time of day is
     * used; for any other day the time is noon. The result is converted to epoch milliseconds in
     * the system default zone.
     */
    private fun defaultConsumedAt(date: String): Long {
        val today = LocalDate.now()
        val selectedDate = runCatching { LocalDate.parse(date) }.getOrDefault(today)
        val now = ZonedDateTime.now()
        val time = if (selectedDate == LocalDate.now()) now.toLocalTime() else LocalTime.NOON
        return selectedDate.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /**
     * created_at breaks ties between results that share a test and date in getLabResults. Returns
     * the new row id, or -1 on failure.
     */
    fun addLabResult(
        testKey: String,
        date: String,
        value: Double,
        unit: String,
        note: String = ""
    ): Long = writableDatabase.insert("lab_results", null, ContentValues().apply {
        put("test_key", testKey)
        put("date", date)
        put("value", value)
        put("unit", unit.trim())
        put("note", note.trim())
        put("created_at", System.currentTimeMillis())
    })

    /**
     * Newest date first, then the most recently entered result within the same day.
     */
    fun getLabResults(testKey: String, limit: Int = 20): List<LabResult> {
        val result = mutableListOf<LabResult>()
        readableDatabase.rawQuery(
            "SELECT id, test_key, date, value, unit, note, created_at FROM lab_results WHERE test_key=? ORDER BY date DESC, created_at DESC LIMIT ?",
            arrayOf(testKey, limit.toString())
        ).use {
            while (it.moveToNext()) {
                result.add(
                    LabResult(
                        id = it.getLong(0),
                        testKey = it.getString(1),
                        date = it.getString(2),
                        value = it.getDouble(3),
                        unit = it.getString(4),
                        note = it.getString(5),
                        createdAt = it.getLong(6)
                    )
                )
            }
        }
        return result
    }

    /**
     * COUNT(*) always returns one row, and that row is 0 when the table is empty.
     */
    fun getLabResultCount(): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM lab_results", null).use {
            it.moveToFirst()
            it.getInt(0)
        }
    fun deleteLabResult(id: Long) {
        writableDatabase.delete("lab_results", "id=?", arrayOf(id.toString()))
    }

    /**
     * Calories and MET are stored as given; nothing is derived here. A null distance is written
     * explicitly as NULL.
     */
    fun addWorkout(
        date: String,
        typeKey: String,
        durationMinutes: Int,
        distanceKm: Double?,
        caloriesBurned: Int,
        met: Double
    ): Long = writableDatabase.insert("workouts", null, ContentValues().apply {
        put("date", date)
        put("type_key", typeKey)
        put("duration_minutes", durationMinutes)
        if (distanceKm != null) put("distance_km", distanceKm) else putNull("distance_km")
        put("calories_burned", caloriesBurned)
        put("met", met)
        put("created_at", System.currentTimeMillis())
    })

    /**
     * Newest date first, then the most recent entry within a day; a NULL distance comes back as
     * null.
     */
    fun getWorkoutHistory(limit: Int = 100): List<WorkoutEntry> {
        val result = mutableListOf<WorkoutEntry>()
        readableDatabase.rawQuery(
            "SELECT id, date, type_key, duration_minutes, distance_km, calories_burned, met, created_at FROM workouts ORDER BY date DESC, created_at DESC LIMIT ?",
            arrayOf(limit.toString())
        ).use {
            while (it.moveToNext()) {
                result.add(
                    WorkoutEntry(
                        id = it.getLong(0),
                        date = it.getString(1),
                        typeKey = it.getString(2),
                        durationMinutes = it.getInt(3),
                        distanceKm = if (it.isNull(4)) null else it.getDouble(4),
                        caloriesBurned = it.getInt(5),
                        met = it.getDouble(6),
                        createdAt = it.getLong(7)
                    )
                )
            }
        }
        return result
    }

    fun deleteWorkout(id: Long) {
        writableDatabase.delete("workouts", "id=?", arrayOf(id.toString()))
    }

    /**
     * Only non-null fields are placed in the values, and date is the key that decides which row
     * gets replaced.
     */
    fun upsertBodyMeasurement(measurement: BodyMeasurement) {
        val values = ContentValues().apply {
            put("date", measurement.date)
            measurement.waistCm?.let { put("waist", it) }
            measurement.abdomenCm?.let { put("abdomen", it) }
            measurement.chestCm?.let { put("chest", it) }
            measurement.hipsCm?.let { put("hips", it) }
            measurement.neckCm?.let { put("neck", it) }
            measurement.upperArmCm?.let { put("upper_arm", it) }
            measurement.thighCm?.let { put("thigh", it) }
            measurement.calfCm?.let { put("calf", it) }
        }
        // CONFLICT_REPLACE replaces the whole row for this date, so a field passed as null ends up
        // NULL rather than keeping the value stored earlier that day.
        writableDatabase.insertWithOnConflict("body_measurements", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns null when no measurements exist for that date.
     */
    fun getBodyMeasurement(date: String): BodyMeasurement? =
        readableDatabase.query("body_measurements", null, "date=?", arrayOf(date), null, null, null).use {
            if (!it.moveToFirst()) null else bodyMeasurementFromCursor(it)
        }

    fun getBodyMeasurementHistory(limit: Int = 30): List<BodyMeasurement> {
        val result = mutableListOf<BodyMeasurement>()
        readableDatabase.rawQuery(
            "SELECT date, waist, abdomen, chest, hips, neck, upper_arm, thigh, calf FROM body_measurements ORDER BY date DESC LIMIT ?",
            arrayOf(limit.toString())
        ).use {
            while (it.moveToNext()) result.add(bodyMeasurementFromCursor(it))
        }
        return result
    }

    /**
     * The row with the greatest date string, or null when the table is empty.
     */
    fun getLatestBodyMeasurement(): BodyMeasurement? = getBodyMeasurementHistory(1).firstOrNull()

    /**
     * Throws IllegalArgumentException through getColumnIndexOrThrow if the cursor lacks the
     * column; a NULL cell gives null.
     */
    private fun optionalDouble(cursor: Cursor, columnName: String): Double? {
        val index = cursor.getColumnIndexOrThrow(columnName)
        return if (cursor.isNull(index)) null else cursor.getDouble(index)
    }

    /**
     * Columns are looked up by name, so this works both for the all-columns query in
     * getBodyMeasurement and for the explicit SELECT in getBodyMeasurementHistory.
     */
    private fun bodyMeasurementFromCursor(cursor: Cursor): BodyMeasurement =
        BodyMeasurement(
            date = cursor.getString(cursor.getColumnIndexOrThrow("date")),
            waistCm = optionalDouble(cursor, "waist"),
            abdomenCm = optionalDouble(cursor, "abdomen"),
            chestCm = optionalDouble(cursor, "chest"),
            hipsCm = optionalDouble(cursor, "hips"),
            neckCm = optionalDouble(cursor, "neck"),
            upperArmCm = optionalDouble(cursor, "upper_arm"),
            thighCm = optionalDouble(cursor, "thigh"),
            calfCm = optionalDouble(cursor, "calf")
        )

    /**
     * Everything runs in one transaction: an exception from any step rolls back the whole reset.
     * The seed values repeat those in onCreate, so the two must be changed together.
     */
    fun resetAllData() {
        writableDatabase.transaction {
            delete("workouts", null, null)
            delete("body_measurements", null, null)
            delete("lab_results", null, null)
            delete("meals", null, null)
            delete("metrics", null, null)
            delete("profile", null, null)
            // Reset AUTOINCREMENT counters; failures are ignored.
            runCatching { execSQL("DELETE FROM sqlite_sequence WHERE name IN ('meals','lab_results','workouts')") }
            // Read once so the profile's start_date and the seeded weight row carry the same day.
            val today = LocalDate.now().toString()
            insertOrThrow("profile", null, ContentValues().apply {
                put("id", 1)
                put("sex", "male")
                put("height_cm", 172.0)
                put("age_years", 34)
                put("start_weight", 88.0)
                put("goal_weight", 75.0)
                put("kcal_target", 1750)
                put("protein_target", 120)
                put("steps_target", 7000)
                put("start_date", today)
            })
            insertOrThrow("metrics", null, ContentValues().apply {
                put("date", today)
                put("weight", 88.0)
            })
        }
    }

    /**
     * DB_VERSION drives onUpgrade. Raising it requires a new oldVersion block there and the
     * matching change in onCreate.
     */
    companion object {
        private const val DB_NAME = "myves.db"
        private const val DB_VERSION = 7
    }
}
