/*
 * Refreshes the workout estimate as the user types, by forwarding every text change to
 * showWorkoutPageRefreshWorkoutEstimate together with the form views captured at construction. It
 * takes the same ten constructor values, in the same order, as MainActivityCheckedChangeListener.
 * Only onTextChanged does any work; the before and after callbacks are no-ops.
 */
package ru.belvidor

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.time.LocalDate

class WorkoutEstimateWatcher(
            private val distanceBlock: LinearLayout,
            private val durationField: EditText,
            private val estimateValue: TextView,
            private val estimateDetails: TextView,
            private val activity: MainActivity,
            private val typeButtons: Map<WorkoutType, RadioButton>,
            private val typeGroup: RadioGroup,
            private val distanceField: EditText,
            private val initialDate: LocalDate,
            private val dateField: EditText
        ) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            /**
             * The changed text is not passed on; the refresh gets only the captured views and
             * date, so one instance can watch both the duration and distance fields.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showWorkoutPageRefreshWorkoutEstimate(
                    distanceBlock = distanceBlock,
                    durationField = durationField,
                    estimateValue = estimateValue,
                    estimateDetails = estimateDetails,
                    activity = activity,
                    typeButtons = typeButtons,
                    typeGroup = typeGroup,
                    distanceField = distanceField,
                    initialDate = initialDate,
                    dateField = dateField
                )
            }
            override fun afterTextChanged(s: Editable?) = Unit
        }
