/*
 * Exercises the Measurements tab: the body measurement page, the lab test pages and the checks on
 * their forms, then the AppDatabase order rules behind them. Screen tests tap and type through the
 * Screens.kt helpers and then read rows back from activity.db. Measurements are keyed by date,
 * while lab results keep an entry order within a date.
 */
package ru.belvidor

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Body measurements and lab tests on the Measurements tab. */
@RunWith(RobolectricTestRunner::class)
class MeasurementsTest {
    private val today = LocalDate.now().toString()
    /**
     * The form order: field hints are these names plus ", см", and the history line lists them in
     * the same order.
     */
    private val names = listOf("Талия", "Живот", "Грудь", "Бёдра", "Шея", "Плечо", "Бедро", "Голень")

    @Test
    fun measurementPageSavesTodaysRecordShownOnTheTab() {
        val activity = launch()
        val screen = activity.screen
        activity.db.upsertBodyMeasurement(BodyMeasurement("2026-01-10", 90.0, null, null, null, null, null, null, 40.0))
        screen.click("Замеры")
        screen.find("Последний замер: 2026-01-10")
        screen.click("Записать замеры")
        // Fills the eight fields with 81 to 88 in order.
        names.forEachIndexed { index, name -> screen.type("$name, см", "${81 + index}") }
        screen.type("Шея, см", "38,25")
        screen.click("Сохранить")
        assertEquals(BodyMeasurement(today, 81.0, 82.0, 83.0, 84.0, 38.25, 86.0, 87.0, 88.0), activity.db.getBodyMeasurement(today))
        screen.find("Последний замер: $today")
        // 38.25 is stored as it is and shown to one decimal.
        screen.find("Шея: 38.3 см")
        screen.find("$today: Талия 81 · Живот 82 · Грудь 83 · Бёдра 84 · Шея 38.3 · Плечо 86 · Бедро 87 · Голень 88")
        // The history line leaves out the fields that are null.
        screen.find("2026-01-10: Талия 90 · Голень 40")
        screen.click("Записать замеры")
        // Reopening the page fills it with today's record at full precision.
        assertEquals("38.25", screen.field("Шея, см").text.toString())
    }

    @Test
    fun labTestPageSavesListsAndDeletesResults() {
        val activity = launch()
        val screen = activity.screen
        screen.click("Замеры")
        screen.find("Анализы (записей: 0)")
        screen.click("Глюкоза натощак, ммоль/л ›")
        // The lab test's description is shown in a MultilineTextView.
        assertTrue(screen.find("Один из вариантов скрининга") is MultilineTextView)
        // The unit field is filled in for the chosen test.
        assertEquals("ммоль/л", screen.field("Единица").text.toString())
        screen.type("Значение", "5,4")
        screen.type("Примечание", "после отпуска")
        screen.click("Сохранить")
        // A note is shown after a dash.
        screen.find("$today: 5.4 ммоль/л — после отпуска")
        screen.click("← Назад")
        screen.find("Анализы (записей: 1)")
        screen.click("Глюкоза натощак, ммоль/л ›")
        screen.click("Удалить")
        screen.find("Записей пока нет")
        assertEquals(0, activity.db.getLabResultCount())
    }

    @Test
    fun measurementChecksRangeThenAtLeastOne() {
        val activity = launch()
        val screen = activity.screen
        screen.click("Замеры")
        screen.click("Записать замеры")
        screen.type("Талия, см", "80")
        // Chest 251 fails, and neck 19 gets no error because checking stops at the first wrong
        // field; the last save shows that 250 and 20 pass.
        screen.type("Грудь, см", "251")
        screen.type("Шея, см", "19")
        screen.click("Сохранить")
        assertEquals("Проверьте значение в сантиметрах", screen.field("Грудь, см").error)
        assertNull(screen.field("Шея, см").error)
        names.forEach { screen.type("$it, см", "") }
        screen.click("Сохранить")
        // With every field blank, the "at least one" error goes on the first field and nothing is
        // saved.
        assertEquals("Введите хотя бы один замер", screen.field("Талия, см").error)
        assertNull(activity.db.getBodyMeasurement(today))
        screen.type("Грудь, см", "250")
        screen.type("Шея, см", "20")
        screen.click("Сохранить")
        assertEquals(BodyMeasurement(today, null, null, 250.0, null, 20.0, null, null, null), activity.db.getBodyMeasurement(today))
    }

    @Test
    fun measurementsReplaceTheDaysRowAndLabResultsComeByDateThenEntry() {
        val db = database()
        db.upsertBodyMeasurement(BodyMeasurement("2026-02-01", 90.0, null, null, null, 40.0, null, null, null))
        // A second save for the same date replaces the whole row, so the earlier waist 90 is gone.
        db.upsertBodyMeasurement(BodyMeasurement("2026-02-01", null, null, null, null, 41.0, null, null, null))
        assertEquals(BodyMeasurement("2026-02-01", null, null, null, null, 41.0, null, null, null), db.getLatestBodyMeasurement())

        db.addLabResult("ldl", "2026-01-02", 1.0, "ммоль/л")
        db.addLabResult("ldl", "2026-01-05", 2.0, "ммоль/л")
        // The pause gives the second 2026-01-02 result a later entry time than the first.
        Thread.sleep(5)
        db.addLabResult("ldl", "2026-01-02", 3.0, "ммоль/л")
        db.addLabResult("hdl", "2026-01-09", 4.0, "ммоль/л")
        // Newest date first, and within a date the later entry first: 2.0 (01-05), then 3.0, then
        // 1.0; the hdl result is not included.
        assertEquals(listOf(2.0, 3.0, 1.0), db.getLabResults("ldl").map { it.value })
    }
}
