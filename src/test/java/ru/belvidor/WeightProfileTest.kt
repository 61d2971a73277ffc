/*
 * Tests the profile dialog and the Weight tab through a launched app, then calls CalorieCalculator
 * and ProteinCalculator directly and checks weight history in AppDatabase. The dialog shows
 * calorie figures worked out from its current fields, and saving it feeds the new targets to
 * Today.
 */
package ru.belvidor

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile dialog and the Weight tab, and the calculators behind them. */
@RunWith(RobolectricTestRunner::class)
class WeightProfileTest {
    @Test
    fun profileDialogRefreshesCaloriesAndSavesNewTargets() {
        val activity = launch()
        activity.screen.click("Профиль")
        val form = dialog()
        // Figures for the default profile.
        form.find("Норма для снижения веса: 1750 ккал")
        form.find("Поддержание веса: 2150 ккал")
        // Choosing female lowers both figures at once, before saving.
        form.click("Женский")
        form.find("Норма для снижения веса: 1600 ккал")
        form.find("Поддержание веса: 1950 ккал")
        // The second character is not a digit, so the text is not a number and the figure turns to
        // a dash.
        form.type("Текущий вес, кг", "7о")
        form.find("Норма для снижения веса: —")
        form.click("Сохранить")
        assertEquals("Введите число", form.field("Текущий вес, кг").error)
        // A failed save leaves the stored profile as it was.
        assertEquals("male", activity.db.getProfile().sex)

        listOf("Текущий вес, кг" to "70", "Рост, см" to "165", "Возраст, лет" to "30", "Целевой вес, кг" to "60", "Цель по шагам" to "9000")
            .forEach { (hint, value) -> form.type(hint, value) }
        form.click("Сохранить")
        // Female, 70 kg, 165 cm, 30 years gives 1400 kcal; a 60 kg goal gives 95 g of protein.
        listOf("Калории: 0 из 1400 ккал", "Белки: 0 из 95 г", "Шаги: 0 из 9000", "Вес: 70 кг, цель 60 кг").forEach { activity.screen.find(it) }

        activity.db.upsertMetric(LocalDate.now().toString(), 69.45, null)
        activity.screen.click("Профиль")
        dialog().click("Сохранить")
        // The dialog is filled from the latest weight, and saving keeps 69.45 exactly.
        assertEquals(69.45, activity.db.getLatestWeight()!!, 0.0)
    }

    @Test
    fun weightTabSavesTodaysWeightIntoChartAndHistory() {
        val screen = launch().screen
        val yesterday = LocalDate.now().minusDays(1)
        database().upsertMetric(yesterday.toString(), 87.0, 6000)
        screen.click("Вес")
        screen.type("Вес сегодня, кг", "восемь")
        screen.click("Сохранить вес")
        assertEquals("Введите число", screen.field("Вес сегодня, кг").error)
        screen.type("Вес сегодня, кг", "86,5")
        screen.click("Сохранить вес")
        // Today's row has 0 steps, since only the weight was saved.
        screen.find("${LocalDate.now()}: 86.5 кг · 0 шагов")
        screen.find("$yesterday: 87 кг · 6000 шагов")
        val chart = screen.views().filterIsInstance<WeightChartView>().single()
        // The chart's private values, read by reflection, run oldest first.
        assertEquals(listOf(87.0, 86.5), WeightChartView::class.java.getDeclaredField("values").apply { isAccessible = true }.get(chart))
    }

    @Test
    fun caloriesRoundPerRuleAndKeepTheFloorsBySex() {
        // Results land on multiples of 50.
        assertEquals(1600, CalorieCalculator.targetKcal("male", 70.0, 170.0, 30))
        assertEquals(1650, CalorieCalculator.targetKcal("male", 75.0, 175.0, 35))
        assertEquals(2000, CalorieCalculator.maintenanceKcal("male", 75.0, 175.0, 35))
        assertEquals(1950, CalorieCalculator.maintenanceKcal("female", 88.0, 172.0, 34))
        // The lowest results: 1200 for female and 1500 for male.
        assertEquals(1200, CalorieCalculator.targetKcal("female", 45.0, 150.0, 60))
        assertEquals(1500, CalorieCalculator.targetKcal("male", 50.0, 160.0, 70))
    }

    @Test
    fun proteinRoundsToFiveWithinBounds() {
        // Rounded to the nearest 5: 70 → 110, 72 → 115, 74 → 120; 20 and 300 are held at 55 and
        // 250.
        assertEquals(listOf(110, 115, 120, 55, 250), listOf(70.0, 72.0, 74.0, 20.0, 300.0).map(ProteinCalculator::targetProteinG))
    }

    @Test
    fun weightHistoryTakesTheLatestWeighedDaysOldestFirst() {
        val db = database()
        (1..20).forEach { db.upsertMetric("2025-01-%02d".format(it), it.toDouble(), null) }
        // This day has steps but no weight, so the history skips it.
        db.upsertMetric("2025-01-21", null, 4000)
        // 88.0, the default weight, comes last after the three newest weighed days.
        assertEquals(listOf(18.0, 19.0, 20.0, 88.0), db.getWeightHistory(4).map { it.weightKg })
    }
}
