/*
 * Drives the Food tab, the meal page and the standard foods dialog through a launched
 * MainActivity, using the Screens.kt helpers that tap and type by visible text and hints. Some
 * tests also call AppDatabase directly to check meal totals and copies. Meals are seeded with
 * fixed times from at(), so list order and shown times are known in advance, and all dates count
 * from today.
 */
package ru.belvidor

import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Food tab, the meal page and the standard foods dialog. */
@RunWith(RobolectricTestRunner::class)
class FoodTest {
    private val today = LocalDate.now()
    private val yesterday = today.minusDays(1)

    /**
     * Local date and hour as epoch milliseconds in the system zone, the form addMeal takes as the
     * time eaten; at(today, 19) is shown as 19:00.
     */
    private fun at(date: LocalDate, hour: Int) = date.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun foodTabListsTheShownDaysMealsByTimeWithDeleteAndRepeat() {
        val db = database()
        // Arguments after the name are grams, then kcal, protein, fat and carbs per 100 g, then
        // the time.
        db.addMeal(today.toString(), "Ужин", 100.0, 200.0, 10.0, 5.0, 20.0, at(today, 19))
        db.addMeal(today.toString(), "Завтрак", 100.0, 300.0, 10.0, 5.0, 20.0, at(today, 8))
        db.addMeal(yesterday.toString(), "Обед", 250.0, 120.0, 8.0, 2.0, 10.0, at(yesterday, 13))
        val screen = launch().screen
        screen.click("Питание")
        val texts = screen.texts()
        // Supper is stored first but breakfast is listed first, so the list is ordered by time
        // eaten.
        assertTrue(texts.indexOf("08:00 · Завтрак") in 0 until texts.indexOf("19:00 · Ужин"))
        // 100 g at 200 plus 100 g at 300 kcal per 100 g gives 200 + 300 = 500.
        screen.find("Калории: 500 из 1750 ккал")

        // ◀ moves the shown day back to yesterday.
        screen.click("◀")
        screen.find("13:00 · Обед")
        // 250 g × 120 / 100 = 300 kcal.
        screen.find("250 г · 300 ккал")
        // The copy is made for today before the original is deleted, so going back to today shows
        // 500 + 300 = 800.
        screen.click("Повторить сегодня")
        screen.click("Удалить")
        screen.find("Записей за этот день нет")
        screen.click("▶")
        screen.find("Калории: 800 из 1750 ккал")
    }

    @Test
    fun mealPageSavesTheMealToTheShownDay() {
        val activity = launch()
        val screen = activity.screen
        screen.click("Питание")
        screen.click("Добавить приём пищи")
        screen.type("Порция, г", "150")
        screen.type("Ккал на 100 г", "200")
        // A comma decimal is accepted; 150 × 12.5 / 100 = 18.75 g, shown as 18.8.
        screen.type("Белки на 100 г", "12,5")
        screen.click("Сохранить")
        assertEquals("Введите название", screen.field("Название").error)

        screen.type("Название", "Творог")
        screen.type("Час", "7")
        screen.type("Минуты", "30")
        screen.click("Сохранить")
        screen.find("07:30 · Творог")
        screen.find("Калории: 300 из 1750 ккал")
        screen.find("Белки: 18.8 из 120 г")
    }

    @Test
    fun standardFoodsFilterByNameOrCategoryAndFillTheMealPage() {
        val screen = launch().screen
        screen.click("Питание")
        // The shown day is set to yesterday first, so the check further down proves that the meal
        // is saved to the shown day and not to today.
        screen.click("◀")
        screen.click("Стандартные продукты")
        val foods = dialog()
        foods.type("Поиск продукта", "ГРЕЧКА")
        // The upper-case query still matches; dropWhile drops the texts above the category header.
        assertEquals(listOf("Крупы и гарниры", "Гречка — варёная · 110 ккал", "Гречка — сухая · 343 ккал", "Закрыть"),
            foods.texts().dropWhile { it != "Крупы и гарниры" })
        // A category name matches too, so all foods in that category are listed.
        foods.type("Поиск продукта", "гарниры")
        assertTrue(foods.has("Булгур — варёный"))
        foods.type("Поиск продукта", "зефир")
        foods.find("Ничего не найдено")

        foods.type("Поиск продукта", "сухая")
        foods.click("Гречка — сухая · 343 ккал")
        // The chosen food fills the name, kcal and protein, and leaves fat and carbs blank for
        // this one.
        assertEquals(listOf("Гречка — сухая", "343", "13.3", "", ""),
            listOf("Название", "Ккал на 100 г", "Белки на 100 г", "Жиры на 100 г", "Углеводы на 100 г").map { screen.field(it).text.toString() })
        screen.type("Порция, г", "50")
        screen.click("Сохранить")
        // 50 × 343 / 100 = 171.5, shown as 172.
        screen.find("Калории: 172 из 1750 ккал")
        assertEquals(yesterday.toString(), database().getMeals(yesterday.toString()).single().date)

        screen.click("Стандартные продукты")
        dialog().type("Поиск продукта", "Купаты")
        dialog().click("Купаты — средний рецепт · 300 ккал")
        assertEquals(listOf("26", "2"), listOf("Жиры на 100 г", "Углеводы на 100 г").map { screen.field(it).text.toString() })
    }

    @Test
    fun mealChecksStopAtTheFirstWrongFieldTimeFirst() {
        val activity = launch()
        val screen = activity.screen
        screen.click("Добавить приём пищи")
        screen.type("Час", "24")
        screen.click("Сохранить")
        // The name is empty too but has no error, because checking stopped at the hour.
        assertEquals("0–23", screen.field("Час").error)
        assertNull(screen.field("Название").error)
        // Each triple sets its first field to a value that passes and its last field to a bad
        // value; the errors list runs in the same order and is zipped with it.
        val steps = listOf(
            Triple("Час", "12", "Минуты" to "60"), Triple("Минуты", "5", "Название" to " "),
            Triple("Название", "Яблоко", "Порция, г" to "0"), Triple("Порция, г", "120", "Ккал на 100 г" to "-1"),
            Triple("Ккал на 100 г", "0", "Белки на 100 г" to "-2"), Triple("Белки на 100 г", "x", "Жиры на 100 г" to "-1"),
            Triple("Жиры на 100 г", "", "Углеводы на 100 г" to "-3")
        )
        val errors = listOf("0–59", "Введите название", "Введите вес порции", "Введите ккал на 100 г", "Проверьте белок", "Проверьте жиры", "Проверьте углеводы")
        steps.zip(errors).forEach { (step, error) ->
            screen.type(step.first, step.second)
            screen.type(step.third.first, step.third.second)
            screen.click("Сохранить")
            assertEquals(error, screen.field(step.third.first).error)
        }
        // Once carbs are cleared as well, the form saves, so blank fat and carbs are allowed.
        screen.type("Углеводы на 100 г", "")
        screen.click("Сохранить")
        // Saving closes the page and leaves the tab where it was, at 0.
        assertEquals(0, activity.currentTab)
        val meal = activity.db.getMeals(today.toString()).single()
        // 12:05 today is at(today, 12) plus 5 minutes.
        assertEquals(listOf("Яблоко", 120.0, 0.0, at(today, 12) + 5 * 60_000), listOf(meal.name, meal.grams, meal.totalProtein, meal.consumedAt))
        assertFalse(screen.has("Сохранить"))
    }

    @Test
    fun mealTotalsComeFromGramsAndCopiesAreRetimedForTheTargetDay() {
        val db = database()
        db.addMeal("2026-03-01", "Рис", 150.0, 200.0, 10.0, 2.0, 40.0, at(LocalDate.parse("2026-03-01"), 9))
        db.addMeal("2026-03-02", "Вода", 300.0, 0.0, 0.0, 0.0, 0.0, at(LocalDate.parse("2026-03-02"), 9))
        // 150 g at 200, 10, 2 and 40 per 100 g gives 300, 15, 3 and 60.
        assertEquals(DayTotals(300.0, 15.0, 3.0, 60.0), db.getDayTotals("2026-03-01"))
        val latest = db.getLatestMeal()!!
        assertEquals("Рис", latest.name)

        // Totals are worked out again from the 50 g given: 50 × 200 / 100 = 100 kcal and 5 g
        // protein, and the copy is timed at 12:00 on the target day.
        db.duplicateMeal(latest.copy(grams = 50.0), "2026-03-05")
        val copy = db.getMeals("2026-03-05").single()
        assertEquals(listOf(100.0, 5.0, at(LocalDate.parse("2026-03-05"), 12)), listOf(copy.totalKcal, copy.totalProtein, copy.consumedAt))
    }
}
