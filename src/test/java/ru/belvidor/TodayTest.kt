/*
 * Covers the frame and Today: tabs and their colours, today's totals against targets, the
 * achievement rows, the step service and its permission, and the settings dialog. Tests either
 * seed AppDatabase before launch() or change it afterwards and make the activity redraw through a
 * broadcast or showToday. Two tests build the activity without launch() so that the step
 * permission is not granted.
 */
package ru.belvidor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The frame, Today, achievements, steps and settings. */
@RunWith(RobolectricTestRunner::class)
class TodayTest {
    private val today = LocalDate.now().toString()

    @Test
    fun opensOnTodayWithFiveTabsAndSwitchesTabs() {
        val activity = launch()
        val labels = listOf("Сегодня", "Вес", "Замеры", "Тренировки", "Питание")
        val texts = activity.screen.texts()
        // The tab labels are the last five texts, since the bottom bar comes after the tab content
        // in reading order.
        assertEquals(labels, texts.subList(texts.size - 5, texts.size))
        assertEquals(0, activity.currentTab)
        // The light theme's text colour.
        assertEquals(Color.parseColor("#1C2430"), activity.screen.find("Калории").currentTextColor)

        activity.screen.click("Питание")
        assertEquals(4, activity.currentTab)
        val primary = activity.getColor(R.color.app_primary)
        assertEquals(primary, activity.screen.find("Питание").currentTextColor)
        assertTrue(activity.screen.find("Сегодня").currentTextColor != primary)
    }

    @Test
    fun todayShowsEatenStepsAndWeightAgainstTargetsAndRepeatsLastMeal() {
        val db = database()
        // No time is given here.
        db.addMeal(today, "Гречка", 200.0, 110.0, 4.2, 1.0, 20.0)
        db.upsertMetric(today, null, 5000)
        val screen = launch().screen
        // 200 g × 110 / 100 = 220 kcal and 4.2 × 2 = 8.4 g; fat 1 × 2 = 2 and carbs 20 × 2 = 40.
        screen.find("Калории: 220 из 1750 ккал")
        screen.find("Белки: 8.4 из 120 г")
        screen.find("Жиры: 2 г · Углеводы: 40 г")
        screen.find("Шаги: 5000 из 7000")
        // 88 and 75 kg are the defaults when no weight has been stored.
        screen.find("Вес: 88 кг, цель 75 кг")

        // The repeat button adds the latest meal again: 220 + 220 = 440.
        screen.click("Повторить: Гречка, 200 г")
        screen.find("Калории: 440 из 1750 ккал")
    }

    @Test
    fun achievementsUseEachDaysStepsAndCalorieGoal() {
        val db = database()
        val day = LocalDate.now().minusDays(2)
        // 120 kg on that day gives a goal of 2050 kcal; today's 88 kg would give 1750.
        db.upsertMetric(day.toString(), 120.0, 7000)
        db.addMeal(day.toString(), "Обед", 100.0, 1900.0, 0.0, 0.0, 0.0)
        db.addMeal(today, "Торт", 100.0, 1800.0, 0.0, 0.0, 0.0)
        val screen = launch().screen
        // Achievement rows end with medals, or with ": —" when there are none.
        val rows = screen.texts().filter { it.contains("🏅") || it.endsWith(": —") }
        // Today earns nothing, with 0 steps and 1800 over 1750 kcal, while two days ago earns two
        // medals, with 7000 of 7000 steps and 1900 within 2050.
        assertEquals(listOf("—", "🏅🏅"), rows.map { it.substringAfterLast(": ") })
        screen.find("шаги 0 из 7000 · 1800 из 1750 ккал")
        screen.find("шаги 7000 из 7000 · 1900 из 2050 ккал")
    }

    @Test
    fun startsStepCounterAndRedrawsTodayOnStepsUpdate() {
        val activity = launch()
        val app = RuntimeEnvironment.getApplication()
        assertEquals(StepCounterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        database().upsertMetric(today, null, 1234)
        // The database changes without the activity knowing; this broadcast is what makes it read
        // today's steps again.
        app.sendBroadcast(Intent("ru.belvidor.STEPS_UPDATED").setPackage(app.packageName))
        idle()
        activity.screen.find("Шаги: 1234 из 7000")
    }

    @Test
    fun asksForActivityRecognitionBeforeStartingSteps() {
        val app = RuntimeEnvironment.getApplication()
        // Built without launch(), so the permission is not yet granted.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // No service is started while the permission is still missing.
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val request = shadowOf(activity).lastRequestedPermission
        // Hands the grant back through the normal result callback, which then starts the service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(StepCounterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun settingsSwitchDarkThemeAndResetAllData() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().screen.click("Настройки")
        dialog().click("Тёмная тема")
        // The activity is read from the controller again after the theme switch.
        val dark = controller.get()
        // The dark theme's text colour.
        assertEquals(Color.parseColor("#E6EAF0"), dark.screen.find("Калории").currentTextColor)

        dark.db.addMeal(today, "Суп", 300.0, 50.0, 2.0, 1.0, 5.0)
        // The meal goes straight into the database, so Today is redrawn by hand: 300 × 50 / 100 =
        // 150.
        dark.showToday()
        dark.screen.find("Калории: 150 из 1750 ккал")
        dark.screen.click("Настройки")
        dialog().click("Сбросить все данные")
        dialog().click("Сбросить")
        dark.screen.find("Калории: 0 из 1750 ккал")
        // With every meal gone, no repeat button is shown.
        assertFalse(dark.screen.has("Повторить"))
    }
}
