/*
 * Recomputes the automatic calorie figures on the profile dialog each time a watched field's text
 * changes. It holds the current, height and age fields, the sex radio group with its female
 * button, and the two result labels. It hands all of them to
 * showProfileDialogRefreshAutomaticCalories. Only onTextChanged does any work; the before and
 * after callbacks are no-ops.
 */
package ru.belvidor

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

class ProfileKcalWatcher(
            private val activity: MainActivity,
            private val current: EditText,
            private val height: EditText,
            private val age: EditText,
            private val sexGroup: RadioGroup,
            private val femaleRadio: RadioButton,
            private val autoKcalValue: TextView,
            private val autoKcalMaintenance: TextView
        ) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            /**
             * Runs on every edit while the text is changing; the changed text s is not passed on,
             * only the captured views are.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showProfileDialogRefreshAutomaticCalories(
                    activity = activity,
                    current = current,
                    height = height,
                    age = age,
                    sexGroup = sexGroup,
                    femaleRadio = femaleRadio,
                    autoKcalValue = autoKcalValue,
                    autoKcalMaintenance = autoKcalMaintenance
                )
            }
            override fun afterTextChanged(s: Editable?) = Unit
        }
