/*
 * Validates up to eight optional centimetre fields and, if they pass, stores them as one
 * BodyMeasurement for the given date. It then closes the full-screen pages and redraws the current
 * tab. The range check runs before the empty check, so a bad value is reported even when the other
 * fields are blank.
 */
package ru.belvidor

import android.widget.EditText
import java.time.LocalDate

internal class BodyMeasurementSaveAction(
            private val fields: List<EditText>,
            private val waist: EditText,
            private val activity: MainActivity,
            private val date: LocalDate
        ) : () -> Unit {
            override fun invoke() {
                fun parseValue(field: EditText): Double? {
                    val value = field.text.toString().trim()
                    return if (value.isEmpty()) null else activity.parseDouble(value)
                }

                val values = fields.map(::parseValue)
                // Blank fields are null and skip this check; a value such as 15.0 or 300.0 flags
                // the first such field and stops the save.
                val invalidIndex = values.indexOfFirst { it != null && it !in 20.0..250.0 }
                if (invalidIndex >= 0) {
                    fields[invalidIndex].error = "Проверьте значение в сантиметрах"
                    return
                }
                // With every field blank nothing is saved, and the error is shown on the waist
                // field.
                if (values.all { it == null }) {
                    waist.error = "Введите хотя бы один замер"
                    return
                }

                // Values are passed by position, so fields must hold at least eight EditTexts in
                // the same order as BodyMeasurement's parameters.
                activity.db.upsertBodyMeasurement(
                    BodyMeasurement(
                        date.toString(),
                        values[0],
                        values[1],
                        values[2],
                        values[3],
                        values[4],
                        values[5],
                        values[6],
                        values[7]
                    )
                )
                activity.closeAllFullScreenPages()
                activity.showCurrentTab()
            }
        }
