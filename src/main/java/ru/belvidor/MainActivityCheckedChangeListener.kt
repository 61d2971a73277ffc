/*
 * Turns a change of the checked radio button into a call to onRadioGroupChecked, passing along
 * every view and value that function needs. All state is fixed at construction: the distance and
 * duration widgets, the two estimate labels, the map from WorkoutType to its button, the type
 * group, the initial date and the date field. Nothing is stored or returned; the listener only
 * forwards the event together with the source group and checked id.
 */
package ru.belvidor

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.time.LocalDate

class MainActivityCheckedChangeListener(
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
        ) : RadioGroup.OnCheckedChangeListener {
            /**
             * Runs on every checked change in each group this listener is attached to, and passes
             * the same captured views each time.
             */
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // typeGroup is the group captured at construction; group is the one the event came
                // from, passed alongside checkedId.
                onRadioGroupChecked(
                    distanceBlock,
                    durationField,
                    estimateValue,
                    estimateDetails,
                    activity,
                    typeButtons,
                    typeGroup,
                    distanceField,
                    initialDate,
                    dateField,
                    group,
                    checkedId
                )
            }
        }
