/*
 * Validates a meal form and, when every check passes, adds one meal for the given date, then
 * closes the full-screen pages and refreshes the visible screen. The checks run in a fixed order
 * and stop at the first failure. Each failure sets an error on that field only, so a form with
 * several bad fields shows one error at a time.
 */
package ru.belvidor

import android.widget.EditText
import java.time.LocalDate
import java.time.ZoneId

internal class MealSaveAction(
            private val nameField: EditText,
            private val activity: MainActivity,
            private val gramsField: EditText,
            private val kcalField: EditText,
            private val proteinField: EditText,
            private val fatField: EditText,
            private val carbsField: EditText,
            private val hoursField: EditText,
            private val minutesField: EditText,
            private val date: LocalDate
        ) : () -> Unit {
            override fun invoke() {
                val name = nameField.text.toString().trim()
                val grams = activity.parseDouble(gramsField.text.toString())
                val kcal = activity.parseDouble(kcalField.text.toString())
                // Protein, fat and carbs fall back to 0.0 when parseDouble gives null, so below
                // only a negative value is rejected; grams and kcal stay nullable and are
                // required.
                val protein = activity.parseDouble(proteinField.text.toString()) ?: 0.0
                val fat = activity.parseDouble(fatField.text.toString()) ?: 0.0
                val carbs = activity.parseDouble(carbsField.text.toString()) ?: 0.0
                val hour = hoursField.text.toString().trim().toIntOrNull()
                val minute = minutesField.text.toString().trim().toIntOrNull()
                // The time is checked before the name, so an empty name with hour 25 shows only
                // the hour error.
                if (hour == null || hour !in 0..23) { hoursField.error = "0–23"; return }
                if (minute == null || minute !in 0..59) { minutesField.error = "0–59"; return }
                if (name.isBlank()) { nameField.error = "Введите название"; return }
                if (grams == null || grams <= 0) { gramsField.error = "Введите вес порции"; return }
                if (kcal == null || kcal < 0) { kcalField.error = "Введите ккал на 100 г"; return }
                if (protein < 0) { proteinField.error = "Проверьте белок"; return }
                if (fat < 0) { fatField.error = "Проверьте жиры"; return }
                if (carbs < 0) { carbsField.error = "Проверьте углеводы"; return }
                // The date plus the entered time is read in the device's time zone; for example,
                // 08:30 on that date becomes that local moment in epoch milliseconds.
                val consumedAt = date.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                activity.db.addMeal(date.toString(), name, grams, kcal, protein, fat, carbs, consumedAt)
                activity.closeAllFullScreenPages()
                // Tab 0 redraws the today view; any other tab redraws the food view.
                if (activity.currentTab == 0) activity.showToday() else activity.showFood()
            }
        }
